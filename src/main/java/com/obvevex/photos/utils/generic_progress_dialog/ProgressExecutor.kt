package com.obvevex.photos.utils.generic_progress_dialog

import com.obvevex.photos_uploader.helper.generic_progress_dialog.GenericProgressDialogAsyncTask

/**
 * The work of a GenericProgressDialogAsyncTask: execute runs off the UI thread, then
 * postExecuteUIThread on it.
 */
abstract class ProgressExecutor {
    /**
     * Runs off the UI thread, so it must not touch views.
     */
    abstract fun execute(d: GenericProgressDialogAsyncTask)

    /**
     * Runs on the UI thread after execute returns, so it may update views.
     */
    abstract fun postExecuteUIThread(d: GenericProgressDialogAsyncTask)
}
