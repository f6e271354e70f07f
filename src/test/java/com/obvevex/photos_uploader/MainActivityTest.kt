/*
 * UI tests of MainActivity, started through AppTestBase. They cover the tabs and the dated list
 * with its warning badges, a reload after files change on disk, the first-run settings sheet,
 * action mode and its selection count, and the menu entries that start other activities. In rows,
 * a header starts with "-- " and a photo ends with " !" while its warning badge shows.
 */
package com.obvevex.photos_uploader

import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.ActionBarContextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvevex.photos_uploader.ui.main__shared.MediaItemFragment
import com.obvevex.photos_uploader.ui.main__shared.MyMediaItemRecyclerViewAdapter
import com.obvevex.photos_uploader.ui.settings.SettingsBSFragment
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

class MainActivityTest : AppTestBase() {

    @Test
    fun startShowsTheThreeTabsAndThePhotosUnderDateHeadersWithWarningBadges() {
        // The default identifier is stored, so the settings sheet stays closed, as checked below.
        val activity = start()
        val nav: BottomNavigationView = activity.findViewById(R.id.nav_view)
        // The tab titles are read in menu order.
        assertEquals(listOf("Home", "Submitted", "Private"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        Host.idleUntil { rows(activity).count { it.endsWith(" !") } == 3 }   // the badges come from a background check
        val rows = rows(activity)
        // Photos from today and yesterday sit under relative headers and an older one under a
        // month header; only harbour, the photo with a position, has no badge.
        assertEquals(listOf("-- Today", "harbour", "-- Yesterday", "forest !"), rows.take(4))
        // Only the start and the end of this header are fixed; the day format between them is left
        // open.
        assertTrue(rows[4], rows[4].startsWith("-- March") && rows[4].endsWith("2025"))
        assertEquals(listOf("street !", "beach !"), rows.drop(5))
        assertNull(sheet(activity, "SettingsBSFragment"))
        val list: RecyclerView = activity.findViewById(R.id.list)   // Glide's thumbnails cross-fade in
        // Waits until every laid-out row's image holds a TransitionDrawable, which Glide sets once
        // it starts the fade-in of a loaded thumbnail.
        Host.idleUntil { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ImageView?>(R.id.image) }.all { it.drawable is TransitionDrawable } }
        // a row bound to another photo before its badge check is back gets no badge from it
        val adapter = list.adapter as MyMediaItemRecyclerViewAdapter
        val holder = list.findViewHolderForAdapterPosition(3) as MyMediaItemRecyclerViewAdapter.ViewHolder   // forest
        // In the adapter, position 3 is forest and position 1 is harbour, because the headers take
        // positions 0 and 2.
        adapter.bindViewHolder(holder, 3)
        adapter.bindViewHolder(holder, 1)   // harbour, which has a position
        Host.settle(300)
        // GONE, not INVISIBLE: the hidden badge takes no room.
        assertEquals(View.GONE, holder.imageViewWarning!!.visibility)

        tab(activity, R.id.navigation_private)
        // An empty page shows a single placeholder row.
        assertEquals(listOf("No photos here"), rows(activity))
    }

    @Test
    fun reloadReadsANewPhotoAndDropsAGoneOneWhenTheCountStaysTheSame() {
        val activity = start()
        // One file deleted and one added keep the count at four photos before and after.
        assertTrue(File(photos, "DCIM/harbour.jpg").delete())
        // A 320 by 240 JPEG dated today with no position, so it shows as new ! under Today.
        Host.jpeg(File(photos, "DCIM/new.jpg"), 320, 240, 0xFF00838F.toInt(), Host.daysAgo(0))
        shadowOf(activity).clickMenuItem(R.id.action_reload)
        // The reload is started from the menu and its result arrives later, so the test waits for
        // the new row.
        Host.idleUntil { "new !" in rows(activity) }
        assertEquals(listOf("-- Today", "new !", "-- Yesterday"), rows(activity).take(3))
        assertTrue(rows(activity).none { it.startsWith("harbour") })
    }

    @Test
    fun settingsSheetComesFirstRefusesAnEmptyIdentifierAndStoresAGivenOne() {
        // No identifier is stored, so the settings sheet opens on start.
        val activity = start(identifier = null)
        val sheet: SettingsBSFragment = sheet(activity, "SettingsBSFragment")!!
        val view = sheet.requireView()
        // INVISIBLE hides the cancel button but keeps its space in the layout.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.cancel_button).visibility)

        // Saving an empty identifier shows a toast and leaves the sheet open.
        view.findViewById<View>(R.id.save_button).performClick()
        Host.settle(50)
        assertEquals("Enter your user identifier", ShadowToast.getTextOfLatestToast())
        assertNotNull(sheet(activity, "SettingsBSFragment"))

        // Surrounding spaces are trimmed: "  alice " is stored as alice, and the sheet then
        // closes.
        view.findViewById<EditText>(R.id.user_identifier_edit_text).setText("  alice ")
        view.findViewById<View>(R.id.save_button).performClick()
        Host.settle(50)
        assertEquals("alice", SettingsBSFragment.getIdentifier(activity))
        assertNull(sheet(activity, "SettingsBSFragment"))
    }

    @Test
    fun actionModeFromTheMenuOrALongPressCountsTheSelectedPhotos() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The menu item starts action mode with nothing selected; each click after it toggles one
        // photo.
        shadowOf(activity).clickMenuItem(R.id.action_start_action_mode)
        // Child indexes include the headers: child 1 is harbour and child 3 is forest.
        list.getChildAt(1).performClick()
        val bar: ActionBarContextView = activity.findViewById(androidx.appcompat.R.id.action_context_bar)
        assertEquals("1", bar.title)
        list.getChildAt(3).performClick()
        assertEquals("2", bar.title)
        // A second click on a selected photo deselects it, so the count goes from 2 back to 1.
        list.getChildAt(1).performClick()
        assertEquals("1", bar.title)
        // Selecting the tab that is already shown still runs the listener and ends action mode.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home   // a tab switch ends it
        Host.settle(100)
        assertEquals(null, activity.findViewById<View>(androidx.appcompat.R.id.action_context_bar)?.takeIf { it.isShown })

        // A long press starts action mode with that photo already selected.
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(1).performLongClick()
        assertEquals("1", bar.title)

        Host.settle(50)
        // The shown page holds the list fragment as its first child; onActionItemClicked is called
        // directly with a RoboMenuItem.
        val fragment = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as MediaItemFragment
        // Select all toggles: with one photo selected it selects all four, and a second call
        // clears the selection to 0.
        fragment.onActionItemClicked(null, RoboMenuItem(R.id.action_select_all))
        assertEquals("4", bar.title)
        fragment.onActionItemClicked(null, RoboMenuItem(R.id.action_select_all))
        assertEquals("0", bar.title)
    }

    @Test
    fun feedbackOpensAChooserWithTheMailAndTwoLogcatFiles() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.menu_item_feedback)
        // nextStartedActivity takes the intent that the menu click started.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The subject starts with the app name and its version, followed by Feedback.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Photos Uploader 1.02.04 Feedback "))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Android "))
        val files = mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // There are exactly two attachments, in this order, and each is a content uri under the
        // app's FileProvider authority.
        assertEquals(listOf("Logcat.txt", "Logcat for Package.txt"), files.map { it.lastPathSegment })
        assertTrue(files.all { it.authority == "com.obvevex.gdv.fileprovider" })
        // The log is written under cacheDir/texts. Its last 30 lines are printed if the expected
        // success line is missing, and no line may start with (error).
        val log = File(activity.cacheDir, "texts/Logcat.txt").readLines()   // what the app logged, from the logcat stand-in
        assertTrue(log.takeLast(30).toString(), "D/MyApplication: MyApplication: Toasting success: 4" in log)
        assertTrue(log.none { it.startsWith("(error)") })
    }

    @Test
    fun helpPoweredByAndMoreAppsOpenTheirUrls() {
        val activity = start()
        val app = shadowOf(MyApplication.get())
        // nextStartedActivity consumes each intent, so every pass reads the ACTION_VIEW started by
        // its own click.
        for ((item, url) in listOf(R.id.menu_item_help to "https://example.com/help", R.id.menu_powered_by to "https://example.com",
                R.id.action_more_apps to "https://play.google.com/store/apps/dev?id=0")) {
            shadowOf(activity).clickMenuItem(item)
            val intent = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }
}
