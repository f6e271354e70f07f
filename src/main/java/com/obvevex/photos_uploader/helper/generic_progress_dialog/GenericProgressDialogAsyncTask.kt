/*
 * Shows a modal progress dialog while a ProgressExecutor runs on a background coroutine. start()
 * launches _run, which posts the dialog build to the UI thread, calls execute(this) on the
 * coroutine thread and then calls done(). done() dismisses the dialog, calls postExecuteUIThread
 * and then drops the activity, executor and dialog references. The executor reports progress
 * through increaseCounter.
 */
package com.obvevex.photos_uploader.helper.generic_progress_dialog

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor
import com.obvevex.photos_uploader.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GenericProgressDialogAsyncTask(
        activity: Activity,
        titleResourceId: Int,
        body: String? = "",
        count: Int = 0,
        cancellable: Boolean,
        progressExecutor: ProgressExecutor
) {
    private var mActivity: Activity? = null
    private var mCount: Int = 0
    private var mCounter: Int = 0
    private var mCancellable: Boolean = false
    private var mProgressExecutor: ProgressExecutor? = null
    private var mDialog: AlertDialog? = null
    private var mTitle: String = ""
    private var mProgressBar: ProgressBar? = null
    private var mBody: String? = ""
    /**
     * Only cancel() sets this, and execute is not interrupted, so the work stops early only if the
     * executor reads the flag.
     */
    var canceled = false
    var result: Any? = null

    init {
        mTitle = activity.getString(titleResourceId)
        mActivity = activity
        mBody = body
        mCount = count
        mCancellable = cancellable
        mProgressExecutor = progressExecutor
    }

    fun getCount(): Int {
        return mCount
    }

    fun getCounter(): Int {
        return mCounter
    }

    private fun _run() {
        mActivity!!.runOnUiThread {
            var builder: AlertDialog.Builder
            try {
                // If building the Material dialog throws, a plain AlertDialog builder is used
                // instead.
                builder = MaterialAlertDialogBuilder(mActivity!!)
            } catch (e: Exception) {
                e.printStackTrace()
                builder = AlertDialog.Builder(mActivity!!)
            }
            mProgressBar = ProgressBar(mActivity!!)
            val v: View
            // A positive count gives a determinate bar whose max is count; zero or less uses the
            // indeterminate layout.
            if (getCount() > 0) {
                v = mActivity!!.layoutInflater.inflate(R.layout.dialog_generic_progress_det, null)
                mProgressBar = v.findViewById(R.id.dialogProgressBar)
                mProgressBar!!.max = getCount()
            } else {
                v = mActivity!!.layoutInflater.inflate(R.layout.dialog_generic_progress_indet, null)
                mProgressBar = v.findViewById(R.id.dialogProgressBar)
            }
            builder.setView(v)
            builder.setTitle(mTitle)
            // A null body shows counter text such as "0/5", and the default empty body shows a
            // blank message.
            builder.setMessage(if (mBody == null) String.format("%s/%s", getCounter(), getCount()) else mBody)
            builder.setCancelable(mCancellable)
            if (mCancellable) {
                builder.setNegativeButton(android.R.string.cancel) { _, _ ->
                    cancel()
                }
            }
            builder.setOnCancelListener { cancel() }
            // Keeps the screen on while the dialog is up; done() clears the flag again.
            mActivity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            mDialog = builder.create()
            mDialog!!.show()
        }
        // The dialog runnable is only posted by this point, so execute may begin before mDialog
        // exists.
        mProgressExecutor!!.execute(this)
        done()
    }

    fun getTitle(): String {
        return mTitle
    }

    fun setTitle(title: String) {
        mTitle = title
        // Throws if called before the dialog is created or after done() has cleared it.
        mDialog!!.setTitle(mTitle)
    }

    fun start() {
        GlobalScope.launch {
            _run()
        }
    }

    fun increaseCounter() {
        // The counter is capped at count, so with count 0 nothing happens. While mDialog is still
        // null only the number advances, and the bar catches up on the next call.
        if (mCounter < mCount) {
            mCounter++
            if (mDialog != null) {
                mActivity!!.runOnUiThread {
                    mProgressBar!!.progress = getCounter()
                    if (mDialog != null)
                        mDialog!!.setMessage(String.format("%s/%s", getCounter(), getCount()))
                }
            }
        }
    }

    fun done() {
        if (mActivity != null)
            mActivity!!.runOnUiThread {
                try {
                    mDialog!!.dismiss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                if (mActivity != null)
                    mActivity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


                if (mProgressExecutor != null)
                    mProgressExecutor!!.postExecuteUIThread(this@GenericProgressDialogAsyncTask)

                // References are dropped last, so a later done(), such as the one from _run after
                // a cancel from the dialog button, finds mActivity null and does nothing.
                _finalize()
            }
    }

    fun cancel() {
        canceled = true
        done()
    }

    private fun _finalize() {
        mActivity = null
        mProgressExecutor = null
        mDialog = null
    }
}
