/*
 * Turns a MediaItem into an upload request to a remote endpoint. uploadDownscaled resolves the
 * date and location from the item or from the image's EXIF, and checks required fields whose rules
 * depend on the app_key resource. It then loads and downscales the bitmap through Glide while
 * blocking the calling thread. prepareForSubmit writes the EXIF date and location back into the
 * JPEG bytes, and upload posts everything as JSON with a Base64 image. Every failure surfaces as a
 * thrown exception rather than a return value.
 */
package com.obvevex.photos_uploader.itf_cloud

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.LatLng
import com.obvevex.photos_uploader.helper.MySimpleWaiter
import com.obvevex.photos_uploader.helper.date.DateHelper
import com.obvevex.photos_uploader.itf_cloud.helper.BitmapHelper
import com.obvevex.photos_uploader.itf_local.helper.ExifHelper
import com.obvevex.photos_uploader.itf_local.helper.FileHelper
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.settings.SettingsBSFragment

import java.io.IOException
import java.util.Calendar
import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object CloudUploader {
    private const val TAG = "CloudUploader"

    @JvmStatic
    @Throws(Throwable::class)
    fun prepareForSubmit(context: Context, uri: Uri, byteArray: ByteArray, dateTaken: Calendar?, location: LatLng?): ByteArray {
        val file = FileHelper.writeIntoTempFile(context, byteArray, TAG, "jpg")

        dateTaken?.let { ExifHelper.setDateTaken(context, file, it) }
        location?.let { ExifHelper.setLocation(context, file, it) }

        try {
            return file.readBytes()
        } finally {
            file.delete()
        }
    }

    @Throws(IOException::class)
    fun uploadDownscaled(
            context: Context,
            mediaItem: MediaItem
    ) {
        val uri = Uri.parse(mediaItem.uri)
        // The date comes from the item first, then from the image's EXIF. If both are missing it
        // falls back to DateHelper.getInstance(), so a date is always passed on.
        var dateTaken = mediaItem.dateTaken ?: ExifHelper.getDateTaken(context, uri)

        if (dateTaken == null) {
            dateTaken = DateHelper.getInstance()
        }

        var location = mediaItem.location ?: ExifHelper.getLocation(context, uri)

        // Location has no fallback, so without one the upload stops here with a localized message.
        // When app_key is "gdv", a location name and a location type other than "0" are required.
        // For other keys, missing values default to "" and "0", which lets the non-null checks at
        // the upload call pass.
        if (location == null) {
            throw Exception(context.getString(R.string.select_position_before_submitting))
        } else if (context.getString(R.string.app_key) == "gdv" && mediaItem.locationName == null) {
            throw Exception(context.getString(R.string.select_location_name_before_submitting))
        } else if (context.getString(R.string.app_key) != "gdv") {
            mediaItem.locationName = (mediaItem.locationName ?: "")
        }

        if (context.getString(R.string.app_key) == "gdv" && (mediaItem.locationType == null || mediaItem.locationType == "0")) {
            throw Exception(context.getString(R.string.select_location_type_before_submitting))
        } else if (context.getString(R.string.app_key) != "gdv") {
            mediaItem.locationType =(mediaItem.locationType ?: "0")
        }

        val userIdentifier = SettingsBSFragment.getIdentifier(context)

        // This keeps an EXIF-derived location on the item.
        mediaItem.location = location

        var finalByteArray: ByteArray? = null
        val waiter = MySimpleWaiter()

        // Load the image through Glide and block until the downscaled bytes are ready
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .into(object: CustomTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    // The bytes are stored before signal(), so waitForSignal() returns with
                    // finalByteArray already set.
                    finalByteArray = BitmapHelper.prepareBitmapForSubmit(context, uri, resource)

                    waiter.signal()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        waiter.waitForSignal()

        var byteArray = finalByteArray ?: throw NullPointerException()

        byteArray = prepareForSubmit(context, uri, byteArray, dateTaken, location)

        // The file name joins the title to the extension that MimeTypeMap gives for the MIME type.
        // For example, "image/jpeg" gives "jpg".
        upload(context, byteArray, mediaItem.title + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaItem.mimeType), location, dateTaken, userIdentifier, mediaItem.locationName ?: throw java.lang.NullPointerException(), mediaItem.locationType ?: throw java.lang.NullPointerException(), mediaItem.description, mediaItem.sponsor)
    }

    @Throws(Throwable::class)
    private fun upload(context: Context, file: ByteArray, title: String, location: LatLng?, dateTaken: Calendar?, userIdentifier: String, locationName: String, locationType: String, description: String?, sponsor: String?)
    {
        val url = context.getString(R.string.lambdaUrl)

        val params = HashMap<String?, String?>()
        // The app_key value is sent with an "android:" prefix.
        params["app_key"] = "android:" + context.getString(R.string.app_key)
        params["title"] = title

        // Base64.DEFAULT inserts line breaks into the output, and the whole text is sent as a
        // single JSON string value.
        val encodedImage: String = Base64.encodeToString(file, Base64.DEFAULT)
        params["photo_as_base64"] = encodedImage
        // Optional fields are added only when they are non-null, so the JSON leaves them out
        // rather than carrying null.
        dateTaken?.let { params["date_taken_millis"] = dateTaken.timeInMillis.toString() }
        location?.let { params["longitude"] = it.longitude.toString() }
        location?.let { params["latitude"] = it.latitude.toString() }
        params["location_name"] = locationName
        // locationType is an index into location_type_array, and the label is sent rather than the
        // index. For example, "2" sends the third entry. A non-numeric or out-of-range value
        // throws here.
        params["location_type"] = context.resources.getStringArray(R.array.location_type_array)[locationType.toInt()]
        description?.let { params["description"] = description }
        sponsor?.let { params["sponsor"] = sponsor }
        params["user_identifier"] = userIdentifier

        val requestBody = JSONObject(params)

        // This is a blocking call with connect and read timeouts of 120000 ms each, which is two
        // minutes.
        val (request, response, result) = url.httpPost().timeout(120000).timeoutRead(120000)
            .jsonBody(requestBody.toString())
            .responseString()

        // A transport or HTTP failure is rethrown as it is. On success the body must parse as a
        // JSON object, or JSONObject throws. An errorMessage key in the body is turned into an
        // exception even though the request itself succeeded.
        when (result) {
            is Result.Failure -> {
                val error = result.getException()

                throw error
            }
            is Result.Success -> {
                val data = result.get()

                Log.d(TAG, data)

                val jsonObject = JSONObject(data)

                if (jsonObject.has("errorMessage")) {
                    throw Exception(jsonObject.getString("errorMessage"))
                }
                return
            }
        }
    }
}
