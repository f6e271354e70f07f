/*
 * Checks the Submit button of a photo's Home sheet against a local upload server. startServer
 * starts a server on a new uploads folder before each test, and stopServer shuts it down
 * afterwards. Each test runs the main looper with Host.idleUntil until a toast or list change
 * appears, then checks the latest toast, the files in uploads and the list rows.
 */
package com.obvevex.photos_uploader

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.exifinterface.media.ExifInterface
import com.obvevex.photos_uploader.helper.LatLng
import com.obvevex.photos_uploader.ui.placepicker.helper.ManualPositionsStoreHelper
import host.Host
import host.UploadServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

class SubmitTest : AppTestBase() {
    private lateinit var uploads: File
    private lateinit var server: UploadServer

    @Before
    fun startServer() {
        uploads = tmp.newFolder("uploads")
        // Host.startUploadServer binds the port of R.string.lambdaUrl, the address the app posts
        // to, so the app's request reaches this server.
        server = Host.startUploadServer(uploads)
    }

    @After
    fun stopServer() = server.stop()

    /** Opens the Home sheet of the photo, fills in what is given and taps Submit. */
    private fun submit(activity: MainActivity, title: String, name: String? = null, type: Int = 0, description: String? = null, sponsor: String? = null) {
        val view = open(activity, title).requireView()
        name?.let { view.findViewById<EditText>(R.id.location_name_edit_text).setText(it) }
        // The app treats position 0 as no type, as the second test shows, so the default leaves
        // the type unset.
        view.findViewById<Spinner>(R.id.location_type_spinner).setSelection(type, false)
        description?.let { view.findViewById<EditText>(R.id.description_edit_text).setText(it) }
        sponsor?.let { view.findViewById<EditText>(R.id.sponsor_edit_text).setText(it) }
        Host.settle(50)
        view.findViewById<View>(R.id.submit_button).performClick()
    }

    @Test
    fun aSubmittedPhotoReachesTheServerDownscaledWithItsExifAndFieldsAndMovesToSubmitted() {
        ManualPositionsStoreHelper.add(4, LatLng(46.2, 6.15))   // street.jpg (id 4: the 4th file by path), 2400x1600, as picked on the map
        val activity = start(identifier = "alice")
        submit(activity, "street", "Rue du Rhône", 4, "Tram stop", "City")
        Host.idleUntil { "street !" !in rows(activity) && "street" !in rows(activity) }
        assertEquals("Done", ShadowToast.getTextOfLatestToast())

        val json = JSONObject(File(uploads, "1-street.jpg.json").readText())
        // Spinner position 4 arrives as the type "Street", and every value, the coordinates too,
        // is read as a string.
        val expected = mapOf("app_key" to "android:gdv", "title" to "street.jpg", "location_name" to "Rue du Rhône",
            "location_type" to "Street", "description" to "Tram stop", "sponsor" to "City", "user_identifier" to "alice",
            "latitude" to "46.2", "longitude" to "6.15")
        expected.forEach { (key, value) -> assertEquals(key, value, json.getString(key)) }
        // set() leaves the milliseconds from getInstance() unchanged, so both sides are cut to
        // whole seconds before they are compared.
        val march = Calendar.getInstance().apply { set(2025, Calendar.MARCH, 14, 10, 0, 0) }
        assertEquals(march.timeInMillis / 1000, json.getString("date_taken_millis").toLong() / 1000)

        val photo = File(uploads, "1-street.jpg")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, bounds)
        // The 2400x1600 photo is scaled to 2000 px wide: 1600 * 2000 / 2400 = 1333.3, which
        // becomes 1333.
        assertEquals(listOf(2000, 1333), listOf(bounds.outWidth, bounds.outHeight))
        val exif = ExifInterface(photo.path)
        assertEquals("2025:03:14 10:00:00", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        // This is the position added through ManualPositionsStoreHelper above, which the uploaded
        // file's EXIF now carries.
        assertArrayEquals(doubleArrayOf(46.2, 6.15), exif.latLong, 1e-5)

        tab(activity, R.id.navigation_submitted)
        assertEquals("street", rows(activity)[1])
    }

    @Test
    fun submitIsRefusedWithoutPositionLocationNameOrType() {
        val activity = start()
        // forest is given a name and a type, so the toast can only be about the position.
        submit(activity, "forest", "Woods", 2)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "Select a position before submitting" }
        submit(activity, "harbour", null, 2)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "Enter a location name before submitting" }
        submit(activity, "harbour", "Old harbour", 0)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "Select a location type before submitting" }
        // None of the three refusals uploads anything, and both photos stay listed, forest still
        // with its warning.
        assertEquals(0, uploads.list()!!.size)
        assertTrue(listOf("harbour", "forest !").all { it in rows(activity) })
    }

    @Test
    fun anErrorMessageOfTheServerIsShownAndThePhotoStaysOnHome() {
        val activity = start(identifier = null)   // the server requires the user identifier
        submit(activity, "harbour", "Old harbour", 1)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "Missing user_identifier" }
        // The refused request leaves no file in uploads, and harbour stays listed.
        assertEquals(0, uploads.list()!!.size)
        assertTrue("harbour" in rows(activity))
    }
}
