/*
 * Shows a non-cancelable bottom sheet for a list of media items with two actions: mark them all
 * private or upload them all. When the list holds exactly one item, editable fields for location
 * name, location type, description and sponsor are also shown, pre-filled from that item. Each
 * edit is written straight into the item and handed to its store helper. Both actions build a
 * ProgressExecutor and run it through GenericProgressDialogAsyncTask. `execute` does the work and
 * keeps any exception in `d.result`. `postExecuteUIThread` then toasts the outcome and may post
 * `EventDataChangedManuallySoRefreshPleaseEvent` on EventBus.
 */
package com.obvevex.photos_uploader.ui.main_home.action_dialog

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner

import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.generic_progress_dialog.GenericProgressDialogAsyncTask
import com.obvevex.photos_uploader.itf_cloud.CloudUploader
import com.obvevex.photos_uploader.itf_local.events.EventDataChangedManuallySoRefreshPleaseEvent
import com.obvevex.photos_uploader.itf_state.MediaItemListCacheHelper
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.main__shared.action_dialog.BaseMediaItemActionBSFragment
import com.obvevex.photos_uploader.ui.placepicker.helper.DescriptionStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationNameStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.LocationTypeStoreHelper
import com.obvevex.photos_uploader.ui.placepicker.helper.SponsorStoreHelper

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class HomeMediaItemActionBSFragment : BaseMediaItemActionBSFragment() {

    companion object {
        /**
         * Sets the item list and page directly on the new instance rather than through an
         * arguments Bundle. Turning off `isCancelable` means back presses and outside touches do
         * not close the sheet.
         */
        fun newInstance(page: String, mediaItemArrayList: ArrayList<MediaItem>): HomeMediaItemActionBSFragment {
            val fragment = HomeMediaItemActionBSFragment()
            fragment.isCancelable = false
            fragment.mMediaItemArrayList = mediaItemArrayList
            fragment.mPage = page
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.bs_dialog_home_media_item_actions, container, false)
        initCommonViews(view)

        val dataContainer: View = view.findViewById(R.id.data_container)
        val locationNameEditText: EditText = view.findViewById(R.id.location_name_edit_text)
        val locationTypeSpinner: Spinner = view.findViewById(R.id.location_type_spinner)
        val descriptionEditText: EditText = view.findViewById(R.id.description_edit_text)
        val sponsorEditText: EditText = view.findViewById(R.id.sponsor_edit_text)
        val markAsPrivateButton: View = view.findViewById(R.id.mark_as_private_button)
        val submitButton: View = view.findViewById(R.id.submit_button)

        // Dismisses right after starting the task, so the progress dialog and the result toast
        // outlive this sheet.
        markAsPrivateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                markAsPrivate()
                dismiss()
            }
        })

        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                submit()
                dismiss()
            }
        })

        // With zero or several items, the editing fields are removed from the layout and only
        // "mark as private" stays usable. INVISIBLE, unlike GONE, keeps the submit button's space
        // in the layout.
        if (mMediaItemArrayList.size != 1) {
            dataContainer.visibility = View.GONE
            submitButton.visibility = View.INVISIBLE
        } else {
            val item: MediaItem = mMediaItemArrayList[0]
            locationNameEditText.setText(item.locationName)
            descriptionEditText.setText(item.description)
            sponsorEditText.setText(item.sponsor)

            // The spinner gets entries, a selection and a listener only when the `app_key` string
            // resource equals "gdv". Otherwise it stays empty and nothing writes `locationType`.
            if (getString(R.string.app_key) == "gdv") {
                val adapter = ArrayAdapter.createFromResource(
                    mActivity,
                    R.array.location_type_array,
                    android.R.layout.simple_spinner_item
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                locationTypeSpinner.adapter = adapter
                // The stored location type is the spinner position as a string, for example "2"
                // selects the third entry. Null falls back to the first entry, while a non-numeric
                // value makes `toInt` throw.
                locationTypeSpinner.setSelection(item.locationType?.toInt() ?: 0)
            }

            // Attached after `setText` so that pre-filling does not trigger a store. From here on,
            // every keystroke overwrites `item.locationName` and calls
            // `LocationNameStoreHelper.add` again.
            locationNameEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    item.locationName = s.toString()
                    LocationNameStoreHelper.add(item)
                }
            })

            if (getString(R.string.app_key) == "gdv") {
                locationTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                        item.locationType = position.toString()
                        LocationTypeStoreHelper.add(item)

                    }

                    override fun onNothingSelected(parentView: AdapterView<*>?) {
                    }
                }
            }

            descriptionEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    item.description = s.toString()
                    DescriptionStoreHelper.add(item)
                }
            })

            sponsorEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    item.sponsor = s.toString()
                    SponsorStoreHelper.add(item)
                }
            })

        }

        return view
    }

    /**
     * Passes the list size as the task's total but never advances the counter, since the whole
     * list is handled in one call.
     */
    fun markAsPrivate() {
        val activity: Activity = mActivity
        val size = mMediaItemArrayList.size
        val executor: ProgressExecutor = object : ProgressExecutor() {
            override fun execute(d: GenericProgressDialogAsyncTask) {
                try {
                    // A single call covers every item, so either it completes or its exception is
                    // kept in `d.result` for `postExecuteUIThread`.
                    MediaItemListCacheHelper.addAll("PRIVATE", mMediaItemArrayList)
                } catch (e: Exception) {
                    d.result = e
                }
            }

            override fun postExecuteUIThread(d: GenericProgressDialogAsyncTask) {
                if (d.result != null) {
                    MyApplication.toastSomething(d.result as Exception)
                } else {
                    MyApplication.toastSomething(R.string.done, "success")
                    // The refresh event is posted only on success. On failure, only the exception
                    // toast appears.
                    EventBus.getDefault().post(EventDataChangedManuallySoRefreshPleaseEvent())
                }
            }
        }
        GenericProgressDialogAsyncTask(
            activity,
            R.string.marking_as_private,
            null,
            size,
            false,
            executor
        ).start()
    }


    /**
     * Unlike `markAsPrivate`, this passes true to the task and checks `d.canceled` between items.
     */
    fun submit() {
        val activity: Activity = mActivity
        val size = mMediaItemArrayList.size
        val executor: ProgressExecutor = object : ProgressExecutor() {
            override fun execute(d: GenericProgressDialogAsyncTask) {
                try {
                    // Each item is uploaded first and only then recorded under "SUBMITTED", after
                    // which the counter advances. If the second of three items throws, the first
                    // stays submitted, the counter stops at 1 and the third is never tried.
                    for (item in mMediaItemArrayList) {
                        // Returning here leaves `d.result` null, so `postExecuteUIThread` takes
                        // the success branch even though the remaining items were skipped.
                        if (d.canceled) return
                        CloudUploader.uploadDownscaled(mActivity, item)
                        MediaItemListCacheHelper.add("SUBMITTED", item)
                        d.increaseCounter()
                    }
                } catch (e: Exception) {
                    d.result = e
                }
            }

            override fun postExecuteUIThread(d: GenericProgressDialogAsyncTask) {
                if (d.result != null) {
                    MyApplication.toastSomething(d.result as Exception)
                } else {
                    MyApplication.toastSomething(R.string.done, "success")
                }
                // Posted whether or not an error occurred, because earlier items in the loop may
                // already have been marked "SUBMITTED".
                EventBus.getDefault().post(EventDataChangedManuallySoRefreshPleaseEvent())
            }
        }
        GenericProgressDialogAsyncTask(
            activity,
            R.string.submitting,
            null,
            size,
            true,
            executor
        ).start()
    }

}
