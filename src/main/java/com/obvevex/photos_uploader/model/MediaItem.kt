/*
 * Holds one media entry's fixed identity fields (uri, id, title and MIME type) plus mutable
 * metadata such as capture time, location, description and sponsor. Two items are equal, and hash
 * alike, whenever their ids match, whatever their other fields hold.
 */
package com.obvevex.photos_uploader.model

import com.obvevex.photos_uploader.helper.LatLng

import java.util.Calendar

data class MediaItem(

        val uri: String,
        val id: Long,
        val title: String,
        val mimeType: String,

        var dateTaken: Calendar?,

        var location: LatLng?,
        var locationName: String?,
        var locationType: String?,

        var description: String?,
        var sponsor: String?

) {

    private val serialVersionUID = 6529685098267757690L

    /**
     * Gives every field an empty, zero or null value except dateTaken, which gets the current time
     * from Calendar.getInstance().
     */
    constructor() : this(
            "",
            0,
            "",
            "",
            Calendar.getInstance(),
            null,
            null,
            null,
            null,
            null
    )

    override fun hashCode() = id.hashCode()

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaItem

        return id == other.id
    }
}
