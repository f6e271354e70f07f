/*
 * Shows the submitted page by inflating its layout and nesting a MediaItemFragment in the media
 * item container, with "SUBMITTED" passed under the "page" argument key.
 */
package com.obvevex.photos_uploader.ui.main_submitted

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader._framework.BaseFragment
import com.obvevex.photos_uploader.ui.main__shared.MediaItemFragment

class SubmittedFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_main_submitted, container, false)

        // Load the media item list for this page as a nested fragment
        val fragment: Fragment = MediaItemFragment()
        val arguments = Bundle()
        arguments.putString("page", "SUBMITTED")
        fragment.arguments = arguments
        val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // replace, not add, leaves only this child in the container; commit only schedules the
        // transaction, so the child attaches after onCreateView returns.
        fragmentTransaction.replace(R.id.fragment_media_item_container, fragment)
        fragmentTransaction.commit()

        return view
    }
}
