/*
 * Reads a photo's EXIF date taken and GPS position through the content resolver, and writes both
 * into a JPEG file on disk with ExifInterface. Each reader opens a fresh stream for one uri and
 * closes it once the tags are parsed. Each writer sets tags on the file and saves them back into
 * it.
 */
package com.obvevex.photos_uploader.itf_local.helper

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.obvevex.photos_uploader.helper.LatLng
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Reads the date taken and the GPS position of a photo, and writes them into a JPEG file.
 */
object ExifHelper {
    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe and setDateTaken
     * changes its time zone; the pattern is the EXIF layout, e.g. 2025:03:14 15:04:05.
     */
    private fun format() = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

    @Throws(IOException::class)
    private fun read(context: Context, uri: Uri): ExifInterface {
        // A null stream is turned into an IOException, so callers handle a single failure type.
        val stream = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        // use closes the stream once the tags are read, even when parsing throws.
        return stream.use { ExifInterface(it) }
    }

    /**
     * Returns null when the photo has no (readable) EXIF date.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getDateTaken(context: Context, uri: Uri): Calendar? {
        val exif = read(context, uri)
        // DateTimeOriginal is preferred, with DateTime as the fallback; a photo with neither
        // returns null.
        val text = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
            ?: exif.getAttribute(ExifInterface.TAG_DATETIME) ?: return null
        return try {
            // No time zone is set on this formatter, so the text is read as local time in the
            // device's default zone.
            Calendar.getInstance().apply { time = format().parse(text)!! }
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getLocation(context: Context, uri: Uri): LatLng? {
        // latLong is a two-element array, latitude then longitude, or null when the GPS tags are
        // missing.
        val latLong = read(context, uri).latLong ?: return null
        return LatLng(latLong[0], latLong[1])
    }

    @JvmStatic
    @Throws(IOException::class)
    fun setDateTaken(context: Context, file: File, dateTaken: Calendar) {
        val exif = ExifInterface(file.absolutePath)
        // The text is formatted in the calendar's own zone, so 15:04 on a Tokyo calendar is
        // written as 15:04 whatever the device's zone.
        val text = format().apply { timeZone = dateTaken.timeZone }.format(dateTaken.time)
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, text)
        // Both tags get the same text, so getDateTaken reads the written date from whichever one
        // it finds.
        exif.setAttribute(ExifInterface.TAG_DATETIME, text)
        // Nothing is written to the file until this call.
        exif.saveAttributes()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun setLocation(context: Context, file: File, location: LatLng) {
        val exif = ExifInterface(file.absolutePath)
        exif.setLatLong(location.latitude, location.longitude)
        exif.saveAttributes()
    }
}
