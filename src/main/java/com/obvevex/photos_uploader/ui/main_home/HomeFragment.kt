/*
 * Builds the home screen by embedding a media item list fragment tagged for the home page.
 */
package com.obvevex.photos_uploader.ui.main_home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader._framework.BaseFragment
import com.obvevex.photos_uploader.ui.main__shared.MediaItemFragment

class HomeFragment : BaseFragment() {

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_main_home, container, false)

        val fragment: Fragment = MediaItemFragment()
        val args = Bundle()
        // Passes page HOME to the embedded fragment as an argument.
        args.putString("page", "HOME")
        fragment.arguments = args

        // The child fragment manager keeps the embedded list inside this fragment's lifecycle, and
        // replace removes any fragment already in the container.
        val t = childFragmentManager.beginTransaction()
        t.replace(R.id.fragment_media_item_container, fragment)
        t.commit()

        return rootView
    }
}
