/*
 * Builds the list of device images from MediaStore as MediaItem objects, newest first. load
 * queries the external image table and reads each row's id, title, MIME type and dates. It picks a
 * capture date from EXIF or from the row and restores user-entered location, description and
 * sponsor values from the store helpers. It then sorts the list by that date. Column positions
 * come from the shared columnIndexCache, and progress counts are shown as toasts through
 * MyApplication.
 */
package com.obvevex.photos_uploader.itf_local

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.itf_local.helper.ColumnIndexCache
import com.obvevex.photos_uploader.itf_local.helper.ExifHelper
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.placepicker.helper.DescriptionStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationNameStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationTypeStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.ManualPositionsStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.SponsorStoreHelper

import java.util.Calendar

object LocalPhotoLoader {
    /**
     * Serves both as the query target and as the base for each item's content URI through
     * withAppendedId.
     */
    private val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val projection: Array<String> = arrayOf(
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.TITLE,
        MediaStore.Images.ImageColumns.MIME_TYPE,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.DATE_MODIFIED
    )
    private var selection: String = ""

    /**
     * Sets only the order rows are read in, which also drives the progress toasts; the returned
     * list is re-sorted by dateTaken at the end.
     */
    private const val order_by: String = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
    /**
     * Shared across calls and used to resolve every column read below.
     */
    var columnIndexCache: ColumnIndexCache = ColumnIndexCache()
    fun load(
        context: Context
    ): ArrayList<MediaItem> {
        val mediaItemArrayList =
            ArrayList<MediaItem>()
        var c: Cursor? = null
        try {
            val cr = context.contentResolver
            c = cr.query(
                uri,
                projection,
                selection,
                null,
                order_by
            )
            if (c != null) {
                // On an empty cursor moveToFirst is false, so the loop is skipped and an empty
                // list is returned.
                if (c.moveToFirst()) {
                    do {
                        // Each row has its own try, so a row that throws is printed and skipped
                        // while the remaining rows are still read.
                        try {
                            val id = c.getLong(
                                columnIndexCache.getColumnIndex(
                                    c,
                                    MediaStore.Images.ImageColumns._ID
                                )
                            )
                            val name = c.getString(
                                columnIndexCache.getColumnIndex(
                                    c,
                                    MediaStore.Images.ImageColumns.TITLE
                                )
                            )
                            val mimeType = c.getString(
                                columnIndexCache.getColumnIndex(
                                    c,
                                    MediaStore.Images.ImageColumns.MIME_TYPE
                                )
                            )
                            var dateTaken = c.getLong(
                                columnIndexCache.getColumnIndex(
                                    c,
                                    MediaStore.Images.ImageColumns.DATE_TAKEN
                                )
                            )
                            // DATE_MODIFIED is in seconds, so it is multiplied by 1000 to match
                            // the millisecond DATE_TAKEN. For example, 1600000000 becomes
                            // 1600000000000.
                            if (dateTaken == 0L) {
                                // no date taken: fall back to the modification date (stored in seconds)
                                dateTaken = 1000 * c.getLong(
                                    columnIndexCache.getColumnIndex(
                                        c,
                                        MediaStore.Images.ImageColumns.DATE_MODIFIED
                                    )
                                )
                            }
                            val mediaURI: Uri =
                                ContentUris.withAppendedId(
                                    uri,
                                    id
                                )
                            // The EXIF date takes priority; the date from the row is used only
                            // when ExifHelper returns null.
                            var date =
                                ExifHelper.getDateTaken(context, mediaURI)
                            if (date == null) {
                                date = getDate(dateTaken)
                            }
                            // The last five fields start as null and are filled from the store
                            // helpers just below.
                            val mediaItem =
                                MediaItem(
                                    mediaURI.toString(),
                                    id,
                                    name,
                                    mimeType,
                                    date,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                                )

                            // restore manually set values from the stores
                            mediaItem.location =
                                ManualPositionsStoreHelper.get(
                                    mediaItem
                                )
                            mediaItem.locationName =
                                LocationNameStoreHelper.get(
                                    mediaItem
                                )
                            mediaItem.locationType =
                                LocationTypeStoreHelper.get(
                                    mediaItem
                                )
                            mediaItem.description =
                                DescriptionStoreHelper.get(
                                    mediaItem
                                )
                            mediaItem.sponsor =
                                SponsorStoreHelper.get(
                                    mediaItem
                                )
                            mediaItemArrayList.add(mediaItem)

                            // progress toast every 100 items
                            if ((mediaItemArrayList.size % 100) == 0) {
                                MyApplication.toastSomething(
                                    mediaItemArrayList.size.toString(),
                                    "info"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } while (c.moveToNext())
                }
            }
        } finally {
            // Runs even if the query or the loop throws, so the cursor is closed; a failure while
            // closing is only printed.
            if (c != null && !c.isClosed) {
                try {
                    c.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Orders the items newest first by the chosen date; lists of zero or one items need no
        // sort.
        if (mediaItemArrayList.size > 1) {
            val comparator =
                compareByDescending { entry: MediaItem -> entry.dateTaken }
            mediaItemArrayList.sortWith(comparator)
        }

        // Reports the final count, which may be zero.
        MyApplication.toastSomething(mediaItemArrayList.size.toString(), "success")
        return mediaItemArrayList
    }

    /**
     * Wraps a millisecond timestamp in a Calendar in the default time zone and returns null if
     * that throws.
     */
    private fun getDate(timestamp: Long): Calendar? {
        var date: Calendar?
        try {
            date = Calendar.getInstance()
            date.timeInMillis = timestamp
        } catch (e: Exception) {
            e.printStackTrace()
            date = null
        }
        return date
    }
}
