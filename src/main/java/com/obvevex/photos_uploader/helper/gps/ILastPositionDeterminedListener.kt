/*
 * Callback contract for a position lookup that reports a resolved LatLng, a failure, or a denied
 * permission.
 */
package com.obvevex.photos_uploader.helper.gps

import com.obvevex.photos_uploader.helper.LatLng

interface ILastPositionDeterminedListener {
    fun lastPositionDetermined(position: LatLng)
    fun error(e: Exception)
    fun permissionDenied()
}
