/*
 * Turns a bitmap into JPEG bytes for upload: prepareBitmapForSubmit fits the image into a
 * 2000x2000 box with resize, then encodes the result with compress.
 */
package com.obvevex.photos_uploader.itf_cloud.helper

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.ByteArrayOutputStream

object BitmapHelper {
    @JvmStatic
    fun prepareBitmapForSubmit(context: Context, uri: Uri, bitmap: Bitmap): ByteArray {
        val maxW = 2000
        val maxH = 2000

        // resize max 2000x2000
        val normalizedBitmap = resize(bitmap, maxW, maxH)

        // compress into JPEG
        return compress(normalizedBitmap)
    }

    @JvmStatic
    fun resize(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var bitmap = bitmap
        // If either bound is zero or negative, the bitmap is returned unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            val width = bitmap.width
            val height = bitmap.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

            var finalWidth = maxWidth
            var finalHeight = maxHeight
            if (ratioMax > ratioBitmap) {
                finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }
            // The bitmap is scaled even when it is already smaller than the box, so 1000x500
            // becomes 2000x1000.
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true)
        }
        return bitmap
    }

    @JvmStatic
    fun compress(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // Encodes the whole image into memory as JPEG at quality 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        return outputStream.toByteArray()
    }
}
