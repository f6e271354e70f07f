package com.obvevex.photos_uploader.ui.main__shared.helper

import android.net.Uri
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.itf_local.helper.ExifHelper
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.placepicker.helper.ManualPositionsStoreHelper
import java.io.IOException

object WarningHelper {
    /**
     * Checks whether a position is available. If the item has none, lookup
     * in ManualPositionsStoreHelper first, then in the exif data
     */
    @Throws(IOException::class)
    fun shouldShowWarning(mediaItem: MediaItem): Boolean
    {
        // location is set already, so we don't need a warning
        if( mediaItem.location != null) {
            return false;
        }

        // lookup manual stored position
        var location = ManualPositionsStoreHelper.get(mediaItem)

        if(location == null) {
            // no manually stored position found, check exif data

            location = ExifHelper.getLocation(
                MyApplication.get(),
                Uri.parse(mediaItem.uri)
            );
        }

        // Writes the found position back onto the item, so later calls return false at the first
        // check without another lookup.
        mediaItem.location = location

        // True only when neither the manual store nor the exif data gave a position.
        return location == null;
    }
}
