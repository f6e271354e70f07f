/*
 * Base of the Robolectric UI tests. Before each test it clears the cached stores of the five store
 * helpers and the shared photo list, creates a photos folder under a temporary directory, and
 * hands it to Host. After the test it stops the started activity and tears down Glide. Tests call
 * start to store a user identifier and launch MainActivity through Host, then use the finders here
 * to reach list rows, tabs and showing sheets by title or tag. row only searches rows the
 * RecyclerView has laid out, so the tall screen configuration decides which titles it can find.
 */
package com.obvevex.photos_uploader

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvevex.photos_uploader.itf_local.DataHolderSingleton
import com.obvevex.photos_uploader.ui.main__shared.action_dialog.BaseMediaItemActionBSFragment
import com.obvevex.photos_uploader.ui.main__shared.line_items.LineItem
import com.obvevex.photos_uploader.ui.placepicker.helper.DescriptionStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationNameStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationTypeStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.ManualPositionsStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.SponsorStoreHelper
import com.obvevex.photos_uploader.ui.settings.SettingsBSFragment
import host.Host
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Each test gets the launcher's photos behind the MediaStore stand-in and a fresh app state
 * (the store helpers and the photo list are process-wide objects).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
abstract class AppTestBase {
    @get:Rule
    val tmp = TemporaryFolder()
    lateinit var photos: File
    var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUpHost() {
        // Nulling lastUsedStore makes each helper read its store again instead of keeping values
        // from a previous test in this process.
        ManualPositionsStoreHelper.lastUsedStore = null
        LocationNameStoreHelper.lastUsedStore = null
        LocationTypeStoreHelper.lastUsedStore = null
        DescriptionStoreHelper.lastUsedStore = null
        SponsorStoreHelper.lastUsedStore = null
        DataHolderSingleton.mediaItemArrayList.clear()
        // A new folder in each test, so files deleted or added by one test do not reach the next.
        photos = tmp.newFolder("photos")
        Host.makePhotos(photos)
        Host.registerMediaStore(photos)
    }

    @After
    fun tearDownHost() {
        // The safe calls skip the teardown in tests that never call start.
        controller?.pause()?.stop()?.destroy()
        // Clears Glide's process-wide instance so the next test starts a fresh one.
        Glide.tearDown()
    }

    /** Starts the app as the launcher does, with the user identifier stored (null: none). */
    fun start(identifier: String? = "tester"): MainActivity {
        // With null nothing is stored, so MainActivity opens the settings sheet on start.
        identifier?.let { SettingsBSFragment.setIdentifier(MyApplication.get(), it) }
        controller = Host.startMain()
        Host.settle(200)
        // The !! cannot fail here, because controller was assigned two lines above.
        return controller!!.get()
    }

    fun rows(activity: MainActivity) = Host.describeList(activity)

    /** The shown row of the photo with this title. */
    fun row(activity: Activity, title: String): View {
        val list: RecyclerView = activity.findViewById(R.id.list)
        // Rows are matched through the LineItem in their tag; a header's tag fails the as? cast
        // and is skipped, and first throws NoSuchElementException when no laid-out row has the
        // title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { (it.tag as? LineItem)?.mediaItem?.title == title }
    }

    /** Taps the photo and returns the sheet that opens. */
    fun open(activity: MainActivity, title: String, tag: String = "HomeMediaItemActionBSFragment"): BaseMediaItemActionBSFragment {
        row(activity, title).performClick()
        Host.settle(100)
        // The !! turns a sheet that did not open into a NullPointerException at this point.
        return sheet(activity, tag)!!
    }

    fun tab(activity: MainActivity, id: Int) {
        // Setting selectedItemId runs MainActivity's navigation listener, as a tap on the tab
        // does.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        Host.settle(200)
    }

    fun <T : DialogFragment> sheet(activity: MainActivity, tag: String): T? {
        // The cast is unchecked, so a wrong T fails only where the caller uses the result; a
        // fragment whose dialog is not showing, such as one being dismissed, counts as absent.
        @Suppress("UNCHECKED_CAST")
        return (activity.supportFragmentManager.findFragmentByTag(tag) as T?)?.takeIf { it.dialog?.isShowing == true }
    }
}
