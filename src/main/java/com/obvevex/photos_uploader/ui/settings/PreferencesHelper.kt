/*
 * Opens the private "Default" preferences file, so every shown settings read and write shares one
 * store.
 */
package com.obvevex.photos_uploader.ui.settings

import android.content.Context
import android.content.SharedPreferences

object PreferencesHelper {

    fun getSharedPreferences(context: Context): SharedPreferences {

        return context.getSharedPreferences("Default", Context.MODE_PRIVATE)

    }
}
