/*
 * Tests of the per-photo bottom sheet. They cover the address text, the map intent for a known
 * position, and picking a position in SimplePlacePickerActivity, whose result returns through
 * MainActivity.onActivityResult. They also cover the text fields kept across a reload and moving
 * photos to and from the Private page. HostGeocoder replaces Geocoder.getFromLocation only in the
 * test that lists it, so every position resolves to one fixed locality and country. Sheets are
 * found by fragment tags that start with the page name.
 */
package com.obvevex.photos_uploader

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.obvevex.photos_uploader.itf_local.DataHolderSingleton
import com.obvevex.photos_uploader.itf_local.events.EventDataChangedManuallySoRefreshPleaseEvent
import com.obvevex.photos_uploader.itf_state.MediaItemListCacheHelper
import com.obvevex.photos_uploader.ui.main__shared.MediaItemFragment
import com.obvevex.photos_uploader.ui.main__shared.action_dialog.BaseMediaItemActionBSFragment
import com.obvevex.photos_uploader.ui.placepicker.SimplePlacePickerActivity
import com.obvevex.photos_uploader.ui.placepicker.helper.DescriptionStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationNameStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationTypeStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.ManualPositionsStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.SponsorStoreHelper
import host.Host
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import java.util.Locale

/** The host's geocoder: it finds an address for every position. */
@Implements(Geocoder::class)
class HostGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply { locality = "Lausanne"; countryName = "Switzerland" })
}

class PhotoSheetsTest : AppTestBase() {

    /**
     * Reads the shown text of the TextView with this id in the sheet's view.
     */
    private fun text(sheet: BaseMediaItemActionBSFragment, id: Int) = sheet.requireView().findViewById<TextView>(id).text.toString()

    @Test
    @Config(shadows = [HostGeocoder::class])
    fun tapOpensTheSheetWithPageTitleDateAndTheAddressOfThePosition() {
        val activity = start()
        val sheet = open(activity, "harbour")
        assertEquals("Home", text(sheet, R.id.text_view_page))
        assertEquals("harbour", text(sheet, R.id.text_view_title))
        assertTrue(text(sheet, R.id.text_view_date).isNotEmpty())
        // The sheet joins locality and country with " - "; the text is filled in after the sheet
        // opens, so the test waits for it.
        Host.idleUntil { text(sheet, R.id.text_view_location) == "Lausanne - Switzerland" }

        // Cancel closes the sheet without any other step.
        sheet.requireView().findViewById<View>(R.id.cancel_button).performClick()
        Host.settle(50)
        assertNull(sheet(activity, "HomeMediaItemActionBSFragment"))

        // turning the device with a sheet up closes the sheet, and the page stays
        open(activity, "harbour")
        // recreate goes through the destroy and create path of a configuration change; the checks
        // after it read the activity from controller.get().
        activity.recreate()
        Host.settle(100)
        assertNull(sheet(controller!!.get(), "HomeMediaItemActionBSFragment"))
        assertTrue("harbour" in rows(controller!!.get()))
    }

    @Test
    fun aKnownPositionOpensTheMapsApp() {
        val activity = start()
        // With a known position, tapping the location text starts an external map view instead of
        // the picker.
        open(activity, "harbour").requireView().findViewById<View>(R.id.text_view_location).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The url carries the photo's position as latitude,longitude in its center parameter, and
        // only the leading digits are matched.
        assertTrue(intent.dataString, intent.dataString!!.matches(Regex(".*center=46\\.5\\d*,6\\.6\\d*&.*")))
    }

    @Test
    fun aPositionPickedOnTheMapIsStoredAndTheWarningGoes() {
        val activity = start()
        val sheet = open(activity, "forest")
        // A photo with no position shows this prompt in place of an address.
        assertEquals("No position: tap to choose one", text(sheet, R.id.text_view_location))
        sheet.requireView().findViewById<View>(R.id.text_view_location).performClick()
        // Started for result with REQUEST_PLACE_PICKER, so the answer comes back to
        // MainActivity.onActivityResult.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity.REQUEST_PLACE_PICKER, request.requestCode)

        // The picker is built from the same intent, so it receives the photo it is picking for.
        val picker = Robolectric.buildActivity(SimplePlacePickerActivity::class.java, request.intent).setup().get()
        val map = picker.supportFragmentManager.findFragmentById(R.id.fragment) as SupportMapFragment
        var googleMap: GoogleMap? = null
        // The callback must already have run by the assertion two lines below, which uses
        // googleMap!!.
        map.getMapAsync { googleMap = it }
        picker.findViewById<View>(R.id.satellite_button).performClick()
        // The satellite button switches the map to the hybrid type.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap!!.mapType)
        val mapView = map.requireView()
        for (tap in 1..2) {   // the first tap puts the marker, the second, on it, confirms it
            val time = SystemClock.uptimeMillis()
            // Each event is a lone ACTION_UP 80 px right of the view centre and 40 px above it;
            // screen y grows downwards, so the point lies north-east of the centre.
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, mapView.width / 2f + 80, mapView.height / 2f - 40, 0))
        }
        assertTrue(picker.isFinishing)
        // Hands the picker's result intent to MainActivity as the platform would on return.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Host.settle(300)

        // single() requires exactly one stored position, the one just picked for forest.
        val stored = ManualPositionsStoreHelper.restoreStore()!!.values.single()
        // around the camera centre (0, 0) at zoom 2: 360 / 1024 degrees a pixel
        assertEquals(40 * 360.0 / 1024, stored.latitude, 1e-9)
        // 40 px north gives 40 · 360 / 1024 = 14.0625 degrees of latitude, and 80 px east gives
        // 28.125 degrees of longitude.
        assertEquals(80 * 360.0 / 1024, stored.longitude, 1e-9)
        // The stored position removes forest's warning badge from Home.
        assertFalse("forest !" in rows(activity))
        // Without the geocoder shadow the location text is the plain "latitude, longitude" pair.
        assertEquals("${stored.latitude}, ${stored.longitude}", text(open(activity, "forest"), R.id.text_view_location))

        // the same refresh applies a move between pages too
        MediaItemListCacheHelper.add("PRIVATE", DataHolderSingleton.mediaItemArrayList.first { it.title == "street" })
        EventBus.getDefault().post(EventDataChangedManuallySoRefreshPleaseEvent(true))
        Host.settle(100)
        assertTrue(rows(activity).none { it.startsWith("street") })
    }

    @Test
    fun photoDataIsStoredAndComesBackAfterAReload() {
        val activity = start()
        val view = open(activity, "harbour").requireView()
        // All four fields are changed, and the sheet is then closed with cancel, not saved.
        view.findViewById<EditText>(R.id.location_name_edit_text).setText("Old harbour")
        view.findViewById<Spinner>(R.id.location_type_spinner).setSelection(2)
        view.findViewById<EditText>(R.id.description_edit_text).setText("Boats at dawn")
        view.findViewById<EditText>(R.id.sponsor_edit_text).setText("Sailing club")
        // The values still come back after cancel, so each field is stored as it is edited.
        Host.settle(100)
        view.findViewById<View>(R.id.cancel_button).performClick()

        // as after a restart: the stores are read from their files again
        LocationNameStoreHelper.lastUsedStore = null
        LocationTypeStoreHelper.lastUsedStore = null
        DescriptionStoreHelper.lastUsedStore = null
        SponsorStoreHelper.lastUsedStore = null
        // The photo list is read again, as at start.
        activity.reload()
        Host.settle(1000)

        val again = open(activity, "harbour").requireView()
        // Each field comes back from its own store, including spinner index 2.
        assertEquals("Old harbour", again.findViewById<EditText>(R.id.location_name_edit_text).text.toString())
        assertEquals(2, again.findViewById<Spinner>(R.id.location_type_spinner).selectedItemPosition)
        assertEquals("Boats at dawn", again.findViewById<EditText>(R.id.description_edit_text).text.toString())
        assertEquals("Sailing club", again.findViewById<EditText>(R.id.sponsor_edit_text).text.toString())
    }

    @Test
    fun markedPhotosMoveToPrivateAndUnmarkedOnesBack() {
        val activity = start()
        // A single photo is marked through its own sheet.
        open(activity, "harbour").requireView().findViewById<View>(R.id.mark_as_private_button).performClick()
        Host.idleUntil { "harbour" !in rows(activity) }

        // A long press on forest starts action mode, and the click on street adds it, making two
        // selected.
        row(activity, "forest").performLongClick()
        row(activity, "street").performClick()
        val list = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as MediaItemFragment
        // action_show_menu opens one shared sheet for the whole selection.
        list.onActionItemClicked(null, RoboMenuItem(R.id.action_show_menu))
        Host.settle(100)
        val several = sheet<BaseMediaItemActionBSFragment>(activity, "HomeMediaItemActionBSFragment")!!
        // With several photos the title shows their count in parentheses and the per-photo data
        // fields are hidden.
        assertEquals("(2)", text(several, R.id.text_view_title))
        assertEquals(View.GONE, several.requireView().findViewById<View>(R.id.data_container).visibility)
        several.requireView().findViewById<View>(R.id.mark_as_private_button).performClick()
        // Headers are reduced to "-- ", so only the shape is checked: one header and beach,
        // whatever its date label.
        Host.idleUntil { rows(activity).map { if (it.startsWith("-- ")) "-- " else it } == listOf("-- ", "beach !") }

        // All three marked photos are in the PRIVATE cache, compared as a set so their order does
        // not matter.
        assertEquals(setOf("harbour", "forest", "street"),
            MediaItemListCacheHelper.restoreCachedMediaItemArrayList("PRIVATE")!!.map { it.title }.toSet())
        tab(activity, R.id.navigation_private)
        // On the Private page the sheet's tag starts with Private.
        val sheet = open(activity, "harbour", "PrivateMediaItemActionBSFragment")
        assertEquals("Private", text(sheet, R.id.text_view_page))
        sheet.requireView().findViewById<View>(R.id.unmark_private_button).performClick()
        Host.settle(300)
        tab(activity, R.id.navigation_home)
        assertTrue("harbour" in rows(activity))
        // Unmarking harbour takes it out of the PRIVATE cache and brings it back to Home, while
        // the other two stay private.
        assertEquals(setOf("forest", "street"), MediaItemListCacheHelper.restoreCachedMediaItemArrayList("PRIVATE")!!.map { it.title }.toSet())
    }
}
