/*
 * Opens an item's position in an external map viewer, or shows a toast when the item has no
 * position or launching the viewer throws.
 */
package com.obvevex.photos_uploader.ui.main__shared.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.model.MediaItem
import java.util.Locale

object MapsHelper {
    fun showOnMaps(activity: Activity, mediaItem: MediaItem) {
        try {
            if (mediaItem.location != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                // Asks for the viewer to start in a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Builds a map URL centred on the item's latitude and longitude, then lowercases
                // the whole string.
                val urlString = String.format(
                    "https://www.google.com/maps/@?api=1&map_action=map&center=%s,%s&zoom=100",
                    mediaItem.location!!.latitude, mediaItem.location!!.longitude
                ).lowercase(Locale.getDefault())
                intent.data = Uri.parse(urlString)
                activity.startActivity(intent)
            } else {
                MyApplication.toastSomething(R.string.no_position_click_to, "error")
            }
        } catch (ex: Exception) {
            MyApplication.toastSomething(ex)
        }
    }
}
