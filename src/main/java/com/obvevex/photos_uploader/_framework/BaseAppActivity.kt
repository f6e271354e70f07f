package com.obvevex.photos_uploader._framework

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities; fragments and sheets keep it as their mActivity.
 */
abstract class BaseAppActivity : AppCompatActivity()
