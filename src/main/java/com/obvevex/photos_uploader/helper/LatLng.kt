/*
 * Holds a latitude/longitude pair; the NaN defaults mark an unset coordinate.
 */
package com.obvevex.photos_uploader.helper

data class LatLng(val latitude: Double = Double.NaN, var longitude: Double = Double.NaN)
