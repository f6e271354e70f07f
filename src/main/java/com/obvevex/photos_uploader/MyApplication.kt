/*
 * Gives the whole app one handle to the application object and styled toasts that can be shown
 * from any thread. onCreate stores the instance and get() returns it. Every toastSomething variant
 * resolves its text and passes it to _toastSomething, which posts the work to the main looper.
 * There the toast still held in lastToast is cancelled, and a new Toasty toast of the requested
 * style takes its place, so these helpers keep at most one toast on screen.
 */
package com.obvevex.photos_uploader

import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.multidex.MultiDexApplication
import es.dmoral.toasty.Toasty

class MyApplication : MultiDexApplication() {

    companion object {
        private var instance: MyApplication? = null

        @JvmStatic
        fun get(): MyApplication {
            // onCreate must have run first: while instance is still null this cast throws.
            return instance as MyApplication
        }

        @JvmStatic
        fun getLocalizedMessage(e: Exception): String {
            // e.message is kept as a fallback in case localizedMessage throws. If both are null,
            // toString still gives the class name, so the result is never null.
            var message: String? = e.message
            try {
                message = e.localizedMessage // can be null
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }

            return message ?: e.toString()
        }

        /**
         * Only _toastSomething assigns this, inside its main-looper post, so the next toast can
         * cancel the one still visible.
         */
        private var lastToast: Toast? = null

        @JvmStatic
        fun cancelToastIfNeeded() {
            if (null != lastToast)
                try {
                    lastToast!!.cancel()
                } catch (ignored: Exception) {
                }

        }

        @JvmStatic
        fun toastSomething(@StringRes textId: Int, type: String) {
            val text = get().getString(textId)
            toastSomething(text, type)
        }

        @JvmStatic
        fun toastSomething(e: Exception) {
            e.printStackTrace()

            toastSomething(getLocalizedMessage(e), "error")
        }

        @JvmStatic
        fun toastSomething(text: String, type: String) {
            _toastSomething(text, type, Toast.LENGTH_LONG)
        }

        @JvmStatic
        fun toastSomethingShort(text: String, type: String) {
            _toastSomething(text, type, Toast.LENGTH_SHORT)
        }

        @JvmStatic
        fun toastSomethingShort(@StringRes textId: Int, type: String) {
            val text = get().getString(textId)
            _toastSomething(text, type, Toast.LENGTH_SHORT)
        }

        /**
         * type must be exactly "success", "info", "error" or "warning"; any other string is logged
         * but shows nothing. Posting through a Handler lets background threads call this, because
         * toasts need a looper thread.
         */
        fun _toastSomething(text: String, type: String, toastDuration: Int) {
            Log.d("MyApplication","MyApplication: Toasting $type: $text");
            val context = get()
            Handler(context.mainLooper).post {
                cancelToastIfNeeded()
                when (type) {
                    "success" -> {
                        lastToast = Toasty.success(context, text, toastDuration, true)
                        lastToast!!.show()
                    }
                    "info" -> {
                        lastToast = Toasty.info(context, text, toastDuration, true)
                        lastToast!!.show()
                    }
                    "error" -> {
                        lastToast = Toasty.error(context, text, toastDuration, true)
                        lastToast!!.show()
                    }
                    "warning" -> {
                        lastToast = Toasty.warning(context, text, toastDuration, true)
                        lastToast!!.show()
                    }
                }
            }
        }
    }

    override fun onCreate() {
        // Set before super.onCreate so that code run during base initialization can already call
        // get().
        instance = this
        super.onCreate()
    }
}
