/*
 * Inserts a new JPEG entry into MediaStore's external images collection and returns its content
 * URI, for a caller to write the image data into.
 */
package com.obvevex.photos_uploader.helper

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PhotoHelper {
    private const val DCIM_DESTINATION_PATH = "DCIM/gdv/"

    @JvmStatic
    fun getPhotoFileUri(context: Context): Uri {
        // The name comes from the current local time to the second, so two calls within one second
        // produce the same display name.
        val fileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg"
        val resolver = context.contentResolver
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH exists only from Q; on older versions the entry is placed in MediaStore's
        // default images location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, DCIM_DESTINATION_PATH)
        }

        // !! turns a failed insert, which returns null, into an exception.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
    }
}
