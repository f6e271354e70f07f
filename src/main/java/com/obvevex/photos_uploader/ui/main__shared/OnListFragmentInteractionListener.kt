package com.obvevex.photos_uploader.ui.main__shared

import com.obvevex.photos_uploader.ui.main__shared.line_items.LineItem

/**
 * Receives click and long click events on list items.
 */
interface OnListFragmentInteractionListener {

    /**
     * Called on item click.
     */
    fun onClick(lineItem: LineItem)

    /**
     * Called on item long click.
     */
    fun onLongClick(lineItem: LineItem)
}
