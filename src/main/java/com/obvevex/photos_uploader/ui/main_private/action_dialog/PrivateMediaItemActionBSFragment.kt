/*
 * Action dialog for items on the private page that adds an unmark button to the common views set
 * up by initCommonViews, and pressing it starts unmarkPrivate and dismisses the dialog.
 * unmarkPrivate removes the held items from the "PRIVATE" list cache inside a
 * GenericProgressDialogAsyncTask: execute does the removal and keeps any exception in the task's
 * result, and postExecuteUIThread then either shows that exception or confirms success and posts a
 * refresh event.
 */
package com.obvevex.photos_uploader.ui.main_private.action_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.generic_progress_dialog.GenericProgressDialogAsyncTask
import com.obvevex.photos_uploader.itf_local.events.EventDataChangedManuallySoRefreshPleaseEvent
import com.obvevex.photos_uploader.itf_state.MediaItemListCacheHelper
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.main__shared.action_dialog.BaseMediaItemActionBSFragment

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class PrivateMediaItemActionBSFragment : BaseMediaItemActionBSFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.bs_dialog_private_media_item_actions, container, false)
        initCommonViews(view)

        view.findViewById<View>(R.id.unmark_private_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                unmarkPrivate()
                dismiss()
            }
        })

        return view
    }

    fun unmarkPrivate() {
        val executor: ProgressExecutor = object: ProgressExecutor() {
            override fun execute(d: GenericProgressDialogAsyncTask) {
                try {
                    MediaItemListCacheHelper.removeAll("PRIVATE", mMediaItemArrayList)
                } catch (e: Exception) {
                    // Keeping the exception rather than rethrowing lets postExecuteUIThread tell
                    // failure from success by a non-null result.
                    d.result = e
                }
            }

            override fun postExecuteUIThread(d: GenericProgressDialogAsyncTask) {
                if (d.result != null) {
                    MyApplication.toastSomething(d.result as Exception)
                } else {
                    MyApplication.toastSomething(R.string.done, "success")
                    // Posted only after a successful removal; on failure the exception is shown
                    // and nothing is posted.
                    EventBus.getDefault().post(EventDataChangedManuallySoRefreshPleaseEvent())
                }
            }
        }
        GenericProgressDialogAsyncTask(mActivity, R.string.unmarking_as_private, null, mMediaItemArrayList.size, false, executor).start()
    }

    companion object {
        fun newInstance(page: String, mediaItemArrayList: ArrayList<MediaItem>): PrivateMediaItemActionBSFragment {
            val bsDialogFragment: PrivateMediaItemActionBSFragment = PrivateMediaItemActionBSFragment()
            // setCancelable(false) keeps back presses and outside touches from closing the dialog,
            // so closing is left to explicit dismiss calls such as the unmark button's.
            bsDialogFragment.setCancelable(false)
            bsDialogFragment.mMediaItemArrayList = mediaItemArrayList
            bsDialogFragment.mPage = page
            return bsDialogFragment
        }
    }
}
