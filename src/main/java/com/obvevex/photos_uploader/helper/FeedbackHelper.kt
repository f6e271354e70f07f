/*
 * Builds and launches a feedback email. The subject holds the app name, version and current time,
 * and the body holds the Android release, the API level and an optional message. Two logcat dumps
 * are attached as files. onFeedbackAction drives the flow: logcatContent runs logcat as a child
 * process and captures its output, and FileProviderHelper turns each dump into an attachment. If
 * saving the attachments fails, the error is toasted and the chooser still opens without them.
 */
package com.obvevex.photos_uploader.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obvevex.photos_uploader.BuildConfig
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.date.DateTimeFormatter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Calendar

object FeedbackHelper {
    private fun getFeedbackTitle(context: Context): String {
        return context.resources.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " Feedback " + DateTimeFormatter.getFormattedDateTime(Calendar.getInstance(), false)
    }

    /**
     * packageOnly limits output to this process with --pid. -d dumps the log and exits, -t 1000
     * keeps the last 1000 lines, and OpenGLRenderer and EventBus output is silenced. On any
     * exception, the text read so far is returned with "(error)" and the exception appended, so a
     * string is always returned.
     */
    private fun logcatContent(packageOnly: Boolean): String {
        val builder = StringBuilder()
        try {
            val commandLine = if (packageOnly)
                java.lang.String.format("logcat --pid=%s OpenGLRenderer:S EventBus:S -d -t 1000", android.os.Process.myPid())
            else
                "logcat OpenGLRenderer:S EventBus:S -d -t 1000"

            val process = Runtime.getRuntime().exec(commandLine)
            try {
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))

                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    builder.append(line)
                    builder.append('\n')
                }
            } finally {
                // Ends the process and closes its streams.
                process.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            builder.append("(error)\n").append(e)
        }

        return builder.toString()
    }

    fun onFeedbackAction(activity: Activity, additionalTitle: String? = null, message: String? = null) {
        var feedbackTitle = getFeedbackTitle(activity)
        if (additionalTitle != null) feedbackTitle += java.lang.String.format(" - %s", additionalTitle)

        val builder = StringBuilder().apply {
            append("Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n\n")

            if (message != null) this.append("=== Additional message:\n").append(message).append("\n\n")
        }

        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)  // ACTION_SEND_MULTIPLE must be set in order to put more than one attachment

        // EXTRAS_EMAIL
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.resources.getString(R.string.mail_address)))

        // EXTRAS_SUBJECT
        intent.putExtra(Intent.EXTRA_SUBJECT, feedbackTitle)


        // EXTRAS_TEXT
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString())

        // EXTRAS_STREAM
        try {
            // The arguments run in order: the full dump is built and saved, then the package dump.
            // If either save throws, no EXTRA_STREAM is added at all.
            val list = arrayListOf(
                    FileProviderHelper.saveTextForProviding(activity, "Logcat", logcatContent(false)),
                    FileProviderHelper.saveTextForProviding(activity, "Logcat for Package", logcatContent(true))
            )

            intent.putExtra(Intent.EXTRA_STREAM, list)
            // Lets the chosen mail app read the attached content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }

        // Chooser
        intent.type = "text/*"
        activity.startActivity(Intent.createChooser(intent, activity.resources.getString(R.string.action_feedback)))
    }
}
