/*
 * Fills the shared header of a bottom sheet that acts on one or more media items: a page label,
 * title, date and location, plus a cancel button. mPage and mMediaItemArrayList must be set before
 * initCommonViews runs on the inflated view. With several items the title shows their count and
 * date and location stay blank. With one item the location text can be tapped, and a background
 * task swaps the coordinates for an address.
 */
package com.obvevex.photos_uploader.ui.main__shared.action_dialog

import android.view.View
import android.widget.TextView

import com.obvevex.photos_uploader.MainActivity
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader._framework.BaseBottomSheetDialogFragment
import com.obvevex.photos_uploader.helper.date.DateTimeFormatter
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.main__shared.helper.GeoHelper
import com.obvevex.photos_uploader.ui.main__shared.helper.MapsHelper
import com.obvevex.photos_uploader.ui.placepicker.SimplePlacePickerActivity

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseMediaItemActionBSFragment : BaseBottomSheetDialogFragment() {
    lateinit var mPage: String
    var mMediaItemArrayList: ArrayList<MediaItem> = ArrayList()

    fun initCommonViews(view: View) {
        // If no page was assigned, the sheet closes itself and none of the views are filled.
        if (!::mPage.isInitialized) {
            dismiss()
            return
        }
        val tvPage: TextView = view.findViewById(R.id.text_view_page)
        // Any page value other than these three leaves the label with its layout text.
        when (mPage) {
            "SUBMITTED" -> tvPage.text = getString(R.string.title_submitted)
            "HOME" -> tvPage.text = getString(R.string.title_home)
            "PRIVATE" -> tvPage.text = getString(R.string.title_private)
        }
        val tvTitle: TextView = view.findViewById(R.id.text_view_title)
        // Three items show "(3)"; with one or fewer the first item's title is read, so the list
        // must hold at least one item.
        tvTitle.text = if (mMediaItemArrayList.size > 1) {
            "(${mMediaItemArrayList.size})"
        } else
            mMediaItemArrayList[0].title
        val tvDate: TextView = view.findViewById(R.id.text_view_date)
        tvDate.text = if (mMediaItemArrayList.size > 1) {
            ""
        } else
            DateTimeFormatter.getFormattedDateTime(mMediaItemArrayList[0].dateTaken, false)
        val tvLocation: TextView = view.findViewById(R.id.text_view_location)
        tvLocation.text = if (mMediaItemArrayList.size > 1) {
            ""
        } else
            if (mMediaItemArrayList[0].location != null) "${mMediaItemArrayList[0].location!!.latitude}, ${mMediaItemArrayList[0].location!!.longitude}" else
                getString(R.string.no_position_click_to)
        if (mMediaItemArrayList.size == 1)
            // Only a single item gets a click handler. A known position opens maps; otherwise the
            // place picker starts for that item's id, its result goes to the activity under
            // REQUEST_PLACE_PICKER, and the sheet closes. Any exception becomes a toast.
            tvLocation.setOnClickListener {
                if (mMediaItemArrayList[0].location != null)
                    MapsHelper.showOnMaps(mActivity, mMediaItemArrayList[0])
                else
                    try {
                        val intent = SimplePlacePickerActivity.getIntentForData(
                            activity,
                            null,
                            mMediaItemArrayList[0].id
                        )
                        mActivity.startActivityForResult(
                            intent,
                            MainActivity.REQUEST_PLACE_PICKER
                        )
                        dismiss()
                    } catch (ex: Exception) {
                        MyApplication.toastSomething(ex)
                    }
            }
        // Replace the raw coordinates with a resolved address once it is available
        if (mMediaItemArrayList.size == 1)
            if (mMediaItemArrayList[0].location != null)
                // Geocoding runs on the IO dispatcher, and the view is touched only after
                // switching to Main. The text changes only when both decode and getLocationString
                // return non-null.
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        mMediaItemArrayList[0].location!!.let {
                            GeoHelper.decode(it)?.let { res ->
                                GeoHelper.getLocationString(res)?.let {
                                    withContext(Dispatchers.Main) {
                                        tvLocation.text =
                                                GeoHelper.getLocationString(res) ?: tvLocation.text
                                    }
                                }
                            }
                        }
                    }
                }
        // The cancel button just closes the sheet.
        view.findViewById<View>(R.id.cancel_button).setOnClickListener { dismiss() }
    }
}
