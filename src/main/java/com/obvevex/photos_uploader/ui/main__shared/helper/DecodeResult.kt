/*
 * Holds country and locality names from reverse geocoding; either may be null.
 */
package com.obvevex.photos_uploader.ui.main__shared.helper

class DecodeResult(
    var country: String?,
    var locality: String?
)
