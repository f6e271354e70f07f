/*
 * Turns coordinates into place names with the platform Geocoder and formats them for display:
 * decode produces a DecodeResult, and getLocationString then renders it as a single label.
 */
package com.obvevex.photos_uploader.ui.main__shared.helper

import android.location.Geocoder
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.helper.LatLng
import java.io.IOException
import java.util.Locale

object GeoHelper {

    fun decode(location: LatLng): DecodeResult? {
        try {
            val geocoder = Geocoder(MyApplication.get(), Locale.getDefault())
            // Requests at most one address, and only the first is read.
            val addresses = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
            if (addresses.size > 0) {
                val country = addresses[0].countryName
                val locality = addresses[0].locality
                return DecodeResult(country, locality)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached when no address matched or the geocoder threw an IOException.
        return null
    }

    @JvmStatic
    fun getLocationString(result: DecodeResult?): String? {
        if (result != null) {
            val locality = result.locality
            val country = result.country
            if (locality != null && country != null)
                // When both are known, locality Paris and country France give "Paris - France";
                // otherwise whichever one is set is returned, or null if neither is.
                return String.format("%s - %s", locality, country)
            if (locality != null)
                return locality
            if (country != null)
                return country
        }
        return null
    }
}
