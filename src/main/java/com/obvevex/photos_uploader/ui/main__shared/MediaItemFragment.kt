/*
 * Shows one page of media items ("HOME", "SUBMITTED" or "PRIVATE") as a grid grouped under date
 * headers, and lets the user open an action sheet for one item or, in action mode, for several
 * selected items. refreshArrayList reads DataHolderSingleton and the per-page caches, filters by
 * page, turns the media items into header and item rows, and pushes the change into the adapter.
 * The adapter holds the same lineItemArrayList and selectedItems objects as this fragment, so both
 * lists are changed in place. EventBus events, received from onCreate to onDestroy, drive the
 * progress bar, refreshes and starting or stopping action mode.
 */
package com.obvevex.photos_uploader.ui.main__shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.DiffUtil

import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader._framework.BaseFragment
import com.obvevex.photos_uploader.helper.ui.GridAutofitLayoutManager
import com.obvevex.photos_uploader.itf_local.DataHolderSingleton
import com.obvevex.photos_uploader.itf_local.events.EventDataChangedManuallySoRefreshPleaseEvent
import com.obvevex.photos_uploader.itf_local.events.EventDataLoadedInDataHolderSingletonEvent
import com.obvevex.photos_uploader.itf_local.events.EventDataLoadingInDataHolderSingletonEvent
import com.obvevex.photos_uploader.itf_local.events.EventStartActionModeRequestEvent
import com.obvevex.photos_uploader.itf_local.events.EventStopActionModeRequestEvent
import com.obvevex.photos_uploader.itf_state.MediaItemListCacheHelper
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.main__shared.line_items.LineItem
import com.obvevex.photos_uploader.ui.main__shared.line_items.LineItemHelper
import com.obvevex.photos_uploader.ui.main_home.action_dialog.HomeMediaItemActionBSFragment
import com.obvevex.photos_uploader.ui.main_private.action_dialog.PrivateMediaItemActionBSFragment
import com.obvevex.photos_uploader.ui.main_submitted.action_dialog.SubmittedMediaItemActionBSFragment

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MediaItemFragment : BaseFragment(), ActionMode.Callback {
    /**
     * Rows shown by the adapter. The adapter holds this same list object, so refreshArrayList
     * clears and refills it rather than assigning a new list.
     */
    private var lineItemArrayList: ArrayList<LineItem> = ArrayList()
    private lateinit var mAdapter: MyMediaItemRecyclerViewAdapter
    private lateinit var mPage: String
    private lateinit var mView: View
    /**
     * Rows picked in action mode, also handed to the adapter. It is emptied in
     * onDestroyActionMode.
     */
    private val selectedItems: ArrayList<LineItem> = ArrayList()
    /**
     * Non-null while action mode is on. onMediaItemInteraction checks it to decide between
     * toggling selection and opening an action sheet.
     */
    private var mActionMode: ActionMode? = null
    private lateinit var mLayoutManager: androidx.recyclerview.widget.GridLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events can arrive while the view is
        // being created or destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_media_item_list, container, false)
        val recyclerView = mView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        // The page key selects the filtering branch in refreshArrayList and the action sheet in
        // onMediaItemInteraction and onActionItemClicked.
        mPage = arguments!!.getString("page", null)

        // Runs before mAdapter is assigned. This works only because the default notify and
        // dataChanged are false, so the adapter is not touched and the list is simply filled.
        refreshArrayList()

        mLayoutManager = GridAutofitLayoutManager(mActivity)
        mLayoutManager.spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return try {
                    when (mAdapter.getItemViewType(position)) {
                        // Header rows span the whole width
                        MyMediaItemRecyclerViewAdapter.VIEW_TYPE_HEADER -> mLayoutManager.spanCount
                        else -> 1
                    }
                } catch (e: IndexOutOfBoundsException) {
                    // A position outside the adapter shows a toast and falls back to a single-cell
                    // span instead of throwing.
                    MyApplication.toastSomething(e)
                    1
                }
            }
        }

        // The fragment's own lists are passed in, so later in-place changes need only a notify
        // call.
        mAdapter = MyMediaItemRecyclerViewAdapter(
            lineItemArrayList,
            selectedItems, object : OnListFragmentInteractionListener {
                override fun onClick(lineItem: LineItem) {
                    onMediaItemInteraction(lineItem)
                }

                override fun onLongClick(lineItem: LineItem) {
                    // The action mode starts, unless it is on already, before the interaction is
                    // handled, so the long-pressed item is selected rather than opening a sheet.
                    if (mActionMode == null) mActionMode = mActivity.startSupportActionMode(this@MediaItemFragment)
                    onMediaItemInteraction(lineItem)
                }
            })

        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter

        return mView
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: EventStartActionModeRequestEvent) {
        // Starts action mode on request from elsewhere. Each interaction after this toggles
        // selection instead of opening a sheet.
        mActionMode = mActivity.startSupportActionMode(this)
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: EventStopActionModeRequestEvent) {
        // finish() leads to onDestroyActionMode, which also clears selection. Nulling here keeps
        // the field null even without that callback.
        mActionMode?.let {
            it.finish()
            mActionMode = null
        }
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: EventDataLoadingInDataHolderSingletonEvent) {
        // While loading, the progress bar shows and the empty-list text is hidden. The loaded
        // event sets the text again through refreshArrayList.
        mView.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        mView.findViewById<View>(R.id.text_view).visibility = View.INVISIBLE
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: EventDataLoadedInDataHolderSingletonEvent) {
        // notify is true so the change is animated through DiffUtil rather than left unshown.
        refreshArrayList(true)
        mView.findViewById<View>(R.id.progress_bar).visibility = View.INVISIBLE
    }

    @Subscribe
    fun onEvent(event: EventDataChangedManuallySoRefreshPleaseEvent) {
        // The event's flag decides between a full redraw and a diff.
        refreshArrayList(true, event.dataChanged)
    }

    /**
     * Adds a header row each time an item's header key differs from the previous item's key. Keys
     * A, A, B give [header A, item, item, header B, item]. Equal keys must be adjacent: keys A, B,
     * A would give a second A header.
     */
    fun mediaItemArrayListToLineItemArrayList(mediaItemArrayList: ArrayList<MediaItem>): ArrayList<LineItem> {
        val lineItemArrayList = ArrayList<LineItem>()

        // Get the date today using Calendar object.
        val today = Calendar.getInstance()
        // Yesterday's date, one day before today, passed on for header keys.
        val yesterday = today.clone() as Calendar
        yesterday.add(Calendar.DATE, -1)
        // Start value for the comparison, so the first item gets a header unless its key happens
        // to equal this string.
        var lastHeader = "xxxxxxxxxxxxxxxxx"
        for (mediaItem in mediaItemArrayList) {
            val lineItemHeader = LineItemHelper.getHeaderKey(
                mActivity,
                today,
                yesterday,
                mediaItem
            )
            if (lastHeader != lineItemHeader) {
                lastHeader = lineItemHeader
                lineItemArrayList.add(LineItem(lineItemHeader, null))
            }
            lineItemArrayList.add(LineItem(null, mediaItem))
        }
        return lineItemArrayList
    }

    fun refreshArrayList(notify:Boolean=false, dataChanged: Boolean=false) {
        // Action mode ends before the list is replaced. onDestroyActionMode then looks up the
        // selected rows in the old list to redraw them and clears the selection.
        mActionMode?.finish()
        val newMediaItemArrayList: ArrayList<MediaItem>

        // Other pages show their cached list in cached order, kept only where the item still
        // exists in DataHolderSingleton. The singleton's equal instance is taken, so each row
        // shows the singleton's data.
        if(mPage != "HOME") {
            newMediaItemArrayList = ArrayList()
            for (mediaItem in MediaItemListCacheHelper.restoreCachedMediaItemArrayList(mPage) ?: ArrayList()) { // This checks for existence in DataHolderSingleton
                if (mediaItem in DataHolderSingleton.mediaItemArrayList) {
                    newMediaItemArrayList.add(DataHolderSingleton.mediaItemArrayList[DataHolderSingleton.mediaItemArrayList.indexOf(mediaItem)])
                }
            }
        }else{
            newMediaItemArrayList = DataHolderSingleton.mediaItemArrayList.clone() as ArrayList<MediaItem>  // Copy, so removing items below leaves DataHolderSingleton.mediaItemArrayList untouched.
            // HOME shows every loaded item except those cached as SUBMITTED or PRIVATE. remove
            // drops only the first equal entry, once for each cached occurrence.
            val allSubmittedAndPrivateMediaItems = (MediaItemListCacheHelper.restoreCachedMediaItemArrayList("SUBMITTED") ?: ArrayList()) + (MediaItemListCacheHelper.restoreCachedMediaItemArrayList(
                "PRIVATE") ?: ArrayList())
            for (mediaItem in allSubmittedAndPrivateMediaItems) {// This checks for existence in DataHolderSingleton
                if(mediaItem in DataHolderSingleton.mediaItemArrayList) {
                    newMediaItemArrayList.remove(mediaItem)
                }
            }
        }

        val newLineItems = mediaItemArrayListToLineItemArrayList(newMediaItemArrayList)

        val textView = mView.findViewById<View>(R.id.text_view)
        // The empty-list text tracks the row count, which includes headers. It shows only when
        // there are no media items at all.
        if (newLineItems.size == 0) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.INVISIBLE
        }

        // When dataChanged is set the list is replaced and every row is redrawn, without a diff.
        if (dataChanged) {
            lineItemArrayList.clear()
            lineItemArrayList.addAll(newLineItems)
            mAdapter.notifyDataSetChanged()
        } else {
            // The list is replaced whenever it differs from the new one.
            if (lineItemArrayList != newLineItems) {
                // Copies of the old and new lists for the diff
                val oldItems = lineItemArrayList.clone() as ArrayList<LineItem>
                val newItems = newLineItems.clone() as ArrayList<LineItem>

                // The list is changed in place because the adapter reads this same object.
                lineItemArrayList.clear()
                lineItemArrayList.addAll(newLineItems)

                // With notify false the rows change but the adapter is not told. This is the path
                // used from onCreateView before the adapter exists.
                if (notify) {
                    val diffResult = DiffUtil.calculateDiff(object :
                        DiffUtil.Callback() {
                        override fun getOldListSize(): Int {
                            return oldItems.size
                        }

                        override fun getNewListSize(): Int {
                            return newItems.size
                        }

                        // Rows match by equals. Because areContentsTheSame always returns true,
                        // matched rows are never rebound, and only inserts, removals and moves are
                        // dispatched.
                        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            return (oldItems[oldItemPosition] == newItems[newItemPosition])
                        }

                        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            return true
                        }
                    })
                    diffResult.dispatchUpdatesTo(mAdapter)
                }
            }
        }
    }

    fun onMediaItemInteraction(lineItem: LineItem) {
        // Header rows have no media item and ignore clicks.
        lineItem.mediaItem ?: return

        if (mActionMode != null) {   // In action mode

            if (!selectedItems.contains(lineItem)) {  // Select
                selectedItems.add(lineItem)
            } else {  // Deselect
                selectedItems.remove(lineItem)
            }
            // The "selection_state" payload asks the adapter for a partial rebind of this row. The
            // title then shows how many rows are selected.
            mAdapter.notifyItemChanged(lineItemArrayList.indexOf(lineItem), "selection_state")
            mActionMode!!.title = selectedItems.size.toString()
            return
        }

        // Outside action mode, the page chooses which action sheet opens for the single item. An
        // unknown page opens nothing.
        when (mPage) {
            "SUBMITTED" -> SubmittedMediaItemActionBSFragment.newInstance(mPage, arrayListOf(lineItem.mediaItem!!))
                .show(
                    mActivity.supportFragmentManager,
                    "SubmittedMediaItemActionBSFragment"
                )

            "HOME" ->HomeMediaItemActionBSFragment.newInstance(mPage, arrayListOf(lineItem.mediaItem!!))
                .show(
                    mActivity.supportFragmentManager,
                    "HomeMediaItemActionBSFragment"
                )
            "PRIVATE" -> PrivateMediaItemActionBSFragment.newInstance(mPage, arrayListOf(lineItem.mediaItem!!))
                .show(
                    mActivity.supportFragmentManager,
                    "PrivateMediaItemActionBSFragment"
                )
        }
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }


    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        (mode?.menuInflater)?.inflate(R.menu.menu_media_item_list_action_mode, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // Cleared first, so later clicks open sheets again. Each selected row is then redrawn
        // before the selection list is emptied.
        mActionMode = null
        // Turn off selected mode
        for (lineItem in selectedItems){
            mAdapter.notifyItemChanged(lineItemArrayList.indexOf(lineItem), "selection_state")
        }
        selectedItems.clear()
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_show_menu -> {
                // Header rows are skipped. With no media items selected, no sheet opens, but the
                // click is still consumed.
                val selectedMediaItems = ArrayList<MediaItem>()
                for (lineItem in selectedItems) {
                    if (lineItem.mediaItem == null) { continue }
                    selectedMediaItems.add(lineItem.mediaItem!!)
                }
                if (selectedMediaItems.size > 0) {
                    when (mPage) {
                        "SUBMITTED" -> SubmittedMediaItemActionBSFragment.newInstance(mPage, selectedMediaItems).show(
                            mActivity.supportFragmentManager,
                            "SubmittedMediaItemActionBSFragment"
                        )
                        "HOME" -> HomeMediaItemActionBSFragment.newInstance(mPage, selectedMediaItems).show(
                            mActivity.supportFragmentManager,
                            "HomeMediaItemActionBSFragment"
                        )

                        "PRIVATE" -> PrivateMediaItemActionBSFragment.newInstance(mPage, selectedMediaItems).show(
                            mActivity.supportFragmentManager,
                            "PrivateMediaItemActionBSFragment"
                        )
                    }
                }
                true
            }
            R.id.action_select_all -> {
                // Select all media items, or deselect them all if every one is already selected
                val allSelected = selectedItems.size == lineItemArrayList.count { it.mediaItem != null }

                for (lineItem in lineItemArrayList) {
                    if (lineItem.mediaItem == null) { continue }
                    if (allSelected) {
                        if (selectedItems.contains(lineItem)) {
                            selectedItems.remove(lineItem)
                            mAdapter.notifyItemChanged(lineItemArrayList.indexOf(lineItem), "selection_state")
                        }
                    } else {
                        if (!selectedItems.contains(lineItem)) {
                            selectedItems.add(lineItem)
                            mAdapter.notifyItemChanged(lineItemArrayList.indexOf(lineItem), "selection_state")
                        }
                    }
                }
                // The title shows the new selection count, which is 0 after deselecting all.
                mActionMode!!.title = selectedItems.size.toString()
                true
            }
            else -> true
        }
    }
}
