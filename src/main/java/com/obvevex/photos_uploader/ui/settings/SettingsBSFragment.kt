/*
 * Shows a bottom-sheet dialog that asks for a user identifier and keeps it in shared preferences
 * under one key. The companion helpers check, read and write that key. onCreateView fills the
 * field with the stored value and hides Cancel when it is empty. Because the dialog is also
 * non-cancelable, a first-time user can leave only by saving a non-empty value. Save trims the
 * input and toasts an error when it is empty. Otherwise it stores the value and dismisses, and any
 * exception is toasted.
 */
package com.obvevex.photos_uploader.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader._framework.BaseBottomSheetDialogFragment

class SettingsBSFragment : BaseBottomSheetDialogFragment() {

    companion object {
        fun newInstance(): SettingsBSFragment {
            val bsFragment = SettingsBSFragment()
            // Back-press and outside taps do nothing, so the dialog closes only through its
            // buttons.
            bsFragment.isCancelable = false;
            return bsFragment
        }

        /**
         * A null or empty stored string both count as no identifier, since the null-safe call
         * compares to true.
         */
        fun hasIdentifier(context: Context): Boolean {
            return PreferencesHelper.getSharedPreferences(context)
                .getString("user_identifier_pref_key", "")?.isNotEmpty() == true
        }

        fun getIdentifier(context: Context): String {
            return PreferencesHelper.getSharedPreferences(context)
                .getString("user_identifier_pref_key", "") ?: ""
        }

        fun setIdentifier(context: Context, value: String) {

            val editor = PreferencesHelper.getSharedPreferences(context).edit()
            editor.putString("user_identifier_pref_key", value)
            // commit writes synchronously, so getIdentifier and hasIdentifier see the new value
            // once this returns.
            editor.commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.bs_dialog_settings, container, false);

        val userNameEditText: EditText = view.findViewById(R.id.user_identifier_edit_text)
        val cancelButton = view.findViewById<View>(R.id.cancel_button)
        val saveButton = view.findViewById<View>(R.id.save_button)

        val userIdentifier = getIdentifier(mActivity)
        userNameEditText.setText(userIdentifier)

        // Without a stored identifier the dialog cannot be cancelled
        if (userIdentifier.isEmpty()) {
            cancelButton.visibility = View.INVISIBLE
        } else {
            cancelButton.setOnClickListener { v: View -> dismiss() }
        }

        saveButton.setOnClickListener { v: View ->
            val userIdentifier = userNameEditText.text.toString().trim()
            if (userIdentifier.isNotEmpty()) {
                try {
                    saveAndDismiss(userIdentifier)
                } catch (ex: java.lang.Exception) {
                    MyApplication.toastSomething(ex)
                }
            } else {
                MyApplication.toastSomething(getString(R.string.user_identifier_hint), "error")
            }
        }
        return view
    }

    /**
     * Errors from the write or the dismiss reach the save listener, which shows them as a toast.
     */
    fun saveAndDismiss(userIdentifier: String) {
        setIdentifier(mActivity, userIdentifier)
        dismiss()
    }
}
