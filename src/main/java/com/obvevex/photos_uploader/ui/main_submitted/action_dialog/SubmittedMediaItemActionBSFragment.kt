/*
 * Action dialog for items on the submitted page whose content comes only from its own layout and
 * initCommonViews, with no buttons wired here. newInstance builds it non-cancelable and sets mPage
 * and mMediaItemArrayList directly on the instance rather than through an arguments bundle.
 */
package com.obvevex.photos_uploader.ui.main_submitted.action_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.model.MediaItem
import com.obvevex.photos_uploader.ui.main__shared.action_dialog.BaseMediaItemActionBSFragment

import java.util.ArrayList

class SubmittedMediaItemActionBSFragment : BaseMediaItemActionBSFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.bs_dialog_submitted_media_item_actions, container, false)
        initCommonViews(view)

        return view
    }

    companion object {
        fun newInstance(page: String, mediaItemArrayList: ArrayList<MediaItem>): SubmittedMediaItemActionBSFragment {
            val bsDialogFragment: SubmittedMediaItemActionBSFragment = SubmittedMediaItemActionBSFragment()
            // With cancelling off, back presses and outside touches do not close the dialog.
            bsDialogFragment.setCancelable(false)
            bsDialogFragment.mMediaItemArrayList = mediaItemArrayList
            bsDialogFragment.mPage = page
            return bsDialogFragment
        }
    }
}
