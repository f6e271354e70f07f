/*
 * Turns a menu item click in MainActivity into an action. It can post an event, show the settings
 * sheet, open the feedback flow, reload the activity, or open a web page with ACTION_VIEW. It
 * returns true when it handles the item id and false otherwise, so the caller can fall back to
 * default handling.
 */
package com.obvevex.photos_uploader.menus

import android.content.Intent
import android.net.Uri
import android.view.MenuItem

import com.obvevex.photos_uploader.MainActivity
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.FeedbackHelper
import com.obvevex.photos_uploader.itf_local.events.EventStartActionModeRequestEvent
import com.obvevex.photos_uploader.ui.settings.SettingsBSFragment

import org.greenrobot.eventbus.EventBus

object MainMenuHandler {

    @JvmStatic
    fun onClick(mainActivity: MainActivity, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Action mode is not started here. The request is posted on the default EventBus for
            // whichever subscriber handles it.
            R.id.action_start_action_mode -> EventBus.getDefault()
                .post(EventStartActionModeRequestEvent())
            R.id.action_settings -> SettingsBSFragment.newInstance()
                .show(mainActivity.supportFragmentManager, "SettingsBSFragment")
            R.id.action_more_apps -> { this.onMoreAppsAction(); }
            R.id.menu_powered_by -> { this.onPoweredByAction(); }
            R.id.menu_item_help -> { this.onHelpAction(); }
            R.id.menu_item_feedback -> FeedbackHelper.onFeedbackAction(mainActivity, null, null)
            R.id.action_reload -> { mainActivity.reload() }
            else -> {
                // Unknown ids return false and skip the true return below.
                return false
            }
        }
        return true
    }

    private fun onMoreAppsAction() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The activity is started from the application context, not from an activity, so the
            // new-task flag is required.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The developer id comes from a string resource and is inserted into the Play Store
            // developer page URL.
            val developerId = MyApplication.get().getString(R.string.google_dev_id)
            intent.data = Uri.parse("https://play.google.com/store/apps/dev?id=$developerId")
            MyApplication.get().startActivity(intent)
        } catch (e: Exception) {
            // Errors such as having no app to open the URL are passed to toastSomething instead of
            // being thrown.
            MyApplication.toastSomething(e)
        }
    }

    private fun onHelpAction() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The help URL comes from a string resource, so changing it needs no code change.
            intent.data = Uri.parse(MyApplication.get().getString(R.string.helpUrl))
            MyApplication.get().startActivity(intent)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }


    private fun onPoweredByAction() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(MyApplication.get().getString(R.string.web_url))
            MyApplication.get().startActivity(intent)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }
}
