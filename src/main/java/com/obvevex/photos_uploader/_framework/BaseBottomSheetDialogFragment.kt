package com.obvevex.photos_uploader._framework

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Set in onAttach. Reading it before attach throws UninitializedPropertyAccessException.
     */
    protected lateinit var mActivity: BaseAppActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must be a BaseAppActivity, as for BaseFragment.
        mActivity = context as BaseAppActivity
    }
}
