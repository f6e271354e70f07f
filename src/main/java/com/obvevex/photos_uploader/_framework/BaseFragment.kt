/*
 * Gives fragments a typed mActivity, set in onAttach; a host that is not a BaseAppActivity makes
 * the cast throw.
 */
package com.obvevex.photos_uploader._framework

import android.content.Context
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    protected lateinit var mActivity: BaseAppActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseAppActivity
    }
}
