/*
 * Represents a list row that is either a header with text only or a media entry.
 */
package com.obvevex.photos_uploader.ui.main__shared.line_items

import com.obvevex.photos_uploader.model.MediaItem

class LineItem(
    var text: String?,
    var mediaItem: MediaItem?
) {

    /**
     * Two items count as equal when their hash codes match; the hash comes from mediaItem if it is
     * set, else from text.
     */
    override fun equals(other: Any?): Boolean {
        return other is LineItem && other.hashCode() == this.hashCode()
    }

    override fun hashCode(): Int {
        return if (mediaItem == null) {
            text?.hashCode() ?: 0
        } else {
            mediaItem?.hashCode() ?: 0
        }
    }

    override fun toString(): String {
        return if (mediaItem == null) ("<Header> $text") else mediaItem.toString()
    }
}
