/*
 * Shows a flat list of LineItem rows in a RecyclerView: rows with a mediaItem become thumbnail
 * cells and rows without one become text headers. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The selection
 * list is read here only, to show or hide each cell's checked mark. One shared pair of listeners
 * reads the LineItem back from the clicked view's tag and forwards it to the
 * OnListFragmentInteractionListener, and a background check may reveal a warning icon after a
 * thumbnail is bound.
 */
package com.obvevex.photos_uploader.ui.main__shared

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.ui.SquareImageView
import com.obvevex.photos_uploader.ui.main__shared.helper.WarningHelper
import com.obvevex.photos_uploader.ui.main__shared.line_items.LineItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [RecyclerView.Adapter] that can display a [MediaItem] and makes a call to the
 * specified [OnListFragmentInteractionListener].
 */
class MyMediaItemRecyclerViewAdapter(

        private val mValues: ArrayList<LineItem>,
        private val mSelectedItems: ArrayList<LineItem>,
        private val mListener: OnListFragmentInteractionListener

) : RecyclerView.Adapter<MyMediaItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * getItemViewType returns these values, and onCreateViewHolder checks them to choose a layout.
     */
    companion object {
        const val VIEW_TYPE_CONTENT = 0
        const val VIEW_TYPE_HEADER = 1
    }

    private val mOnClickListener: View.OnClickListener
    private val mOnLongClickListener: View.OnLongClickListener

    /**
     * Both listeners are built once and shared by every row, so they depend on onBindViewHolder
     * having stored the row's LineItem in the view tag.
     */
    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as LineItem
            mListener.onClick(item)
        }

        mOnLongClickListener = View.OnLongClickListener { v ->
            val item = v.tag as LineItem
            mListener.onLongClick(item)
            // Returning true marks the long click as handled, so Android does not also deliver a
            // normal click for it.
            true
        }
    }

    /**
     * Any viewType other than VIEW_TYPE_HEADER gets the media item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view =
                if (viewType == VIEW_TYPE_HEADER)
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_media_item_header, parent, false)
                else
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_media_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An empty payload list makes the overload below run a full bind.
        onBindViewHolder(holder, position, ArrayList(0))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {

        val lineItem = mValues[position]

        if (lineItem.mediaItem != null) {

            // A non-empty payload, as sent with notifyItemChanged(position, payload), refreshes
            // only the checked mark and skips the image reload and the warning check.
            if (payloads.isNotEmpty()) {

                // Show "selected" flag
                holder.imageViewChecked!!.visibility = when {
                    mSelectedItems.contains(mValues[position]) -> View.VISIBLE
                    else -> View.GONE
                }

            } else {

                // Show "selected" flag
                holder.imageViewChecked!!.visibility = when {
                    mSelectedItems.contains(mValues[position]) -> View.VISIBLE
                    else -> View.GONE
                }

                // The tag both feeds the click listeners and lets the warning coroutine detect
                // that this holder has been rebound to another row.
                with(holder.mView) {
                    tag = lineItem
                    setOnClickListener(mOnClickListener)
                    setOnLongClickListener(mOnLongClickListener)
                }

                // Set image
                Glide
                        .with(MyApplication.get())
                        .setDefaultRequestOptions(
                                RequestOptions()
                                        .skipMemoryCache(true)
                                        .placeholder(R.mipmap.placeholder_ok)
                                        .centerCrop()
                        )
                        .load(lineItem.mediaItem!!.uri)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageView!!)

                // Set warning
                holder.imageViewWarning!!.visibility = View.GONE
                // The warning check runs on the IO dispatcher, and only the visibility change
                // switches back to the main thread.
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        try {
                            // The holder may be recycled for another item before this finishes,
                            // so the warning is shown only while the holder still shows this one.
                            if (WarningHelper.shouldShowWarning(lineItem.mediaItem!!)) {
                                withContext(Dispatchers.Main) {
                                    if (holder.mView.tag == lineItem) holder.imageViewWarning!!.visibility = View.VISIBLE
                                }
                            }
                        } catch (e: Exception) {
                            // Any failure in the check is shown as a toast and is not thrown
                            // further.
                            MyApplication.toastSomething(e)
                        }
                    }
                }
            }

        } else {

            // Header rows only set their text, so they get no tag and no click listeners.
            holder.textView!!.text = lineItem.text
        }
    }

    /**
     * A null mediaItem makes the row a header, for example a row that has only text.
     */
    override fun getItemViewType(position: Int) =
            when {
                mValues[position].mediaItem != null -> VIEW_TYPE_CONTENT
                else -> VIEW_TYPE_HEADER
            }

    override fun getItemCount() = mValues.size

    /**
     * findViewById returns null when a layout lacks an id, so these fields are nullable. Binding
     * dereferences only the views that the row's type uses: the image views for content rows and
     * textView for headers.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

        val imageView: SquareImageView? = mView.findViewById(R.id.image)
        val imageViewChecked: ImageView? = mView.findViewById(R.id.checked)
        val imageViewWarning: ImageView? = mView.findViewById(R.id.warning)

        val textView: TextView? = mView.findViewById(R.id.header_text)
    }
}
