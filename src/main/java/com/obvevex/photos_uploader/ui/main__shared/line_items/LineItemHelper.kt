/*
 * Chooses the section header label under which a media item is grouped by its capture date.
 */
package com.obvevex.photos_uploader.ui.main__shared.line_items

import android.content.Context
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.date.DateHelper
import com.obvevex.photos_uploader.helper.date.DateTimeFormatter
import com.obvevex.photos_uploader.model.MediaItem
import java.util.Calendar

object LineItemHelper {
    fun getHeaderKey(context: Context, now: Calendar, yesterday: Calendar, mediaItem: MediaItem): String {
        val dateTaken = mediaItem.dateTaken
        if (dateTaken != null) {
            // Checks run in order: today, then yesterday, then month and year. Callers pass now
            // and yesterday so that every item in one batch shares the same reference days.
            if (DateHelper.isSameDay(dateTaken, now)) return context.getString(
                R.string.today
            )
            if (DateHelper.isSameDay(dateTaken, yesterday)) return context.getString(
                R.string.yesterday
            )
            var header: String? = DateTimeFormatter.getFormattedMonthAndYear(dateTaken)

            // Falls back to the unknown label when the formatter yields null.
            if (header == null) header = context.getString(R.string.unknown)
            return header
        }
        return context.getString(R.string.unknown)
    }
}
