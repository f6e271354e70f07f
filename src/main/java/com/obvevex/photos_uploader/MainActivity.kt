/*
 * Shows three photo pages behind a bottom navigation. Each tab selection posts a stop-action-mode
 * event and swaps a new page fragment into R.id.container. On create, the settings sheet opens
 * when no identifier is stored. The photo list loads through DataHolderSingleton once the
 * read-images permission is held; otherwise the permission is requested and the load runs from
 * onRequestPermissionsResult on a grant. Menu clicks go to MainMenuHandler. A place-picker result
 * stores a manual position for the photo id carried in its intent and then posts a refresh event
 * with dataChanged true.
 */
package com.obvevex.photos_uploader

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvevex.photos_uploader._framework.BaseAppActivity
import com.obvevex.photos_uploader.itf_local.DataHolderSingleton
import com.obvevex.photos_uploader.itf_local.events.EventDataChangedManuallySoRefreshPleaseEvent
import com.obvevex.photos_uploader.itf_local.events.EventStopActionModeRequestEvent
import com.obvevex.photos_uploader.menus.MainMenuHandler
import com.obvevex.photos_uploader.ui.main_home.HomeFragment
import com.obvevex.photos_uploader.ui.main_private.PrivateFragment
import com.obvevex.photos_uploader.ui.main_submitted.SubmittedFragment
import com.obvevex.photos_uploader.ui.placepicker.SimplePlacePickerActivity
import com.obvevex.photos_uploader.ui.placepicker.helper.ManualPositionsStoreHelper
import com.obvevex.photos_uploader.ui.settings.SettingsBSFragment
import org.greenrobot.eventbus.EventBus

/**
 * Hosts the Home, Submitted and Private pages behind a bottom navigation, and the options menu.
 */
class MainActivity : BaseAppActivity() {

    companion object {
        /**
         * Public so that callers starting the picker and the tests use the same code that
         * onActivityResult matches.
         */
        const val REQUEST_PLACE_PICKER = 1
        private const val REQUEST_PHOTO_PERMISSION = 2

        /**
         * From Android 13 (TIRAMISU) on, reading photos needs READ_MEDIA_IMAGES, and older
         * releases use READ_EXTERNAL_STORAGE; the check and the request both use this one value.
         */
        private val photoPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener { item ->
            EventBus.getDefault().post(EventStopActionModeRequestEvent())
            showPage(item.itemId)
            // Returning true lets the navigation view mark the item as selected.
            true
        }
        // Only on a fresh start: after recreation the fragment manager restores the shown page,
        // and a second replace would discard it.
        if (savedInstanceState == null) showPage(R.id.navigation_home)

        if (!SettingsBSFragment.hasIdentifier(this))
            SettingsBSFragment.newInstance().show(supportFragmentManager, "SettingsBSFragment")

        // With the permission already held the load starts at once; otherwise it waits for the
        // grant.
        if (ContextCompat.checkSelfPermission(this, photoPermission) == PackageManager.PERMISSION_GRANTED)
            reload()
        else
            ActivityCompat.requestPermissions(this, arrayOf(photoPermission), REQUEST_PHOTO_PERMISSION)
    }

    private fun showPage(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.navigation_submitted -> SubmittedFragment()
            R.id.navigation_private -> PrivateFragment()
            else -> HomeFragment()
        }
        // Each call builds a new fragment and adds no back stack entry, so Back does not step
        // through earlier tabs.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty result array, as from a cancelled request, as not granted.
        if (requestCode == REQUEST_PHOTO_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            reload()
    }

    /**
     * Reads the device's photos again; the pages refresh when the load is done.
     */
    fun reload() {
        DataHolderSingleton.fillMediaItemArrayListAsync()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // An item MainMenuHandler does not handle returns false there and falls through to the
        // default handling.
        return MainMenuHandler.onClick(this, item) || super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (requestCode == REQUEST_PLACE_PICKER && resultCode == RESULT_OK && data != null) {
            // A result that carries no position ends here, storing nothing and posting no event.
            val position = SimplePlacePickerActivity.getPositionFromIntent(data) ?: return
            ManualPositionsStoreHelper.add(SimplePlacePickerActivity.getMediaItemIdFromIntent(data), position)
            // After this event the photo's warning badge disappears from the Home list, as
            // PhotoSheetsTest checks.
            EventBus.getDefault().post(EventDataChangedManuallySoRefreshPleaseEvent(true))
        }
    }
}
