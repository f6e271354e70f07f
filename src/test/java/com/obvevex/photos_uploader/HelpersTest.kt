/*
 * Drives GPSHelper against Robolectric's shadow LocationManager, PackageManager and application
 * permissions. Drives PhotoHelper against the MediaStore registered on the photos folder by
 * AppTestBase, and DateTimeFormatter with a fixed calendar. No test here calls start, so each runs
 * on the state that setUpHost leaves.
 */
package com.obvevex.photos_uploader

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.MediaStore
import com.obvevex.photos_uploader.helper.GPSHelper
import com.obvevex.photos_uploader.helper.LatLng
import com.obvevex.photos_uploader.helper.PhotoHelper
import com.obvevex.photos_uploader.helper.date.DateTimeFormatter
import com.obvevex.photos_uploader.helper.gps.ILastPositionDeterminedListener
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/** GPSHelper and PhotoHelper on Robolectric's platform services and the stand-ins of stubs/; DateTimeFormatter's export time. */
class HelpersTest : AppTestBase() {
    /**
     * A getter, so each use fetches the application again.
     */
    private val app get() = MyApplication.get()
    /**
     * Each access wraps the same LocationManager service, so settings made through one access
     * apply to the next.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * A GPS-provider fix at the given coordinates, stamped with the current time.
     */
    private fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
    }

    @Test
    fun gpsIsEnabledWithLocationOnAndTheGpsProviderOrWithoutModuleAnotherProvider() {
        val features = shadowOf(app.packageManager)
        // With a GPS module reported, the GPS provider alone decides: turning it off gives false,
        // even with location on.
        features.setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals(true, GPSHelper.isGPSEnabled(app))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(false, GPSHelper.isGPSEnabled(app))

        // Without a GPS module another enabled provider is enough: network on gives true, while
        // network and passive both off give false.
        features.setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertEquals(true, GPSHelper.isGPSEnabled(app))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false)
        assertEquals(false, GPSHelper.isGPSEnabled(app))

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The master location switch overrides the providers: network on but location off gives
        // false.
        locations.setLocationEnabled(false)
        assertEquals(false, GPSHelper.isGPSEnabled(app))
    }

    @Test
    fun gpsInTheBackgroundNeedsItsPermission() {
        // The result follows the background permission each time it is denied or granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(false, GPSHelper.isGPSAllowedInBackground(app))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(true, GPSHelper.isGPSAllowedInBackground(app))
    }

    @Test
    fun lastKnownLocationIsDeniedUnknownOrThePlatformsLast() {
        val heard = ArrayList<String>()
        val listener = object : ILastPositionDeterminedListener {
            override fun lastPositionDetermined(position: LatLng) { heard += "position $position" }
            override fun error(e: Exception) { heard += "error ${e.message}" }
            override fun permissionDenied() { heard += "denied" }
        }
        // Three calls in turn, each reporting exactly one answer. With no location permission the
        // listener hears denied. With coarse only and no known fix it hears error Unknown last
        // location. After a GPS last location is set it hears that position.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        GPSHelper.getLastKnownLocation(app, listener)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        GPSHelper.getLastKnownLocation(app, listener)
        Host.settle(50)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(46.52, 6.63))
        GPSHelper.getLastKnownLocation(app, listener)
        Host.settle(50)
        assertEquals(listOf("denied", "error Unknown last location", "position ${LatLng(46.52, 6.63)}"), heard)
    }

    @Test
    fun aLocationRequestGetsOneUpdateToastsAndRemovesItsCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The request has to register a listener with the location service before any fix arrives.
        GPSHelper.triggerLocationRequest(app)
        assertTrue(locations.locationUpdateListeners.isNotEmpty())
        // One simulated fix; the toast and the empty listener list after it show that the request
        // took this single update and then unregistered.
        locations.simulateLocation(location(46.52, 6.63))
        Host.settle(50)
        assertEquals("Got the location", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), locations.locationUpdateListeners)
    }

    @Test
    fun aNewPhotoUriIsAJpegRowInDcimGdv() {
        // The returned uri must point at an existing MediaStore row, which the query below reads.
        val uri = PhotoHelper.getPhotoFileUri(app)
        val columns = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH)
        app.contentResolver.query(uri, columns, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The name is IMG_, eight digits, an underscore, six digits and .jpg, e.g.
            // IMG_20250314_150405.jpg; the first argument prints the real name on failure.
            assertTrue(it.getString(0), it.getString(0).matches(Regex("IMG_\\d{8}_\\d{6}\\.jpg")))
            assertEquals(listOf("image/jpeg", "DCIM/gdv/"), listOf(it.getString(1), it.getString(2)))
            // The row's file also exists under photos/DCIM/gdv, so creating the uri creates the
            // file in the registered folder.
            assertTrue(File(photos, "DCIM/gdv/" + it.getString(0)).exists())
        }
    }

    @Test
    fun anExportTimeIsOnTheTwentyFourHourClockInTheCalendarsTimeZone() {
        // 15:04:05 on 14 March 2025 in Tokyo must come out as 2025-03-14-15.04.05: hours run from
        // 00 to 23 and use the calendar's zone, so the result is the same whatever zone the test
        // machine uses.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).apply { set(2025, Calendar.MARCH, 14, 15, 4, 5) }
        assertEquals("2025-03-14-15.04.05", DateTimeFormatter.getFormattedDateTimeForExport(calendar))
    }
}
