// The host's part under Robolectric, for the launcher (StartApp) and the tests: photos made at
// run time, the MediaStore stand-in registered, the upload stand-in started, the main looper run.
package host

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.obvevex.photos_uploader.MainActivity
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.LatLng
import com.obvevex.photos_uploader.itf_local.events.EventDataLoadedInDataHolderSingletonEvent
import com.obvevex.photos_uploader.ui.main__shared.line_items.LineItem
import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object Host {
    /** Writes a real JPEG of one colour with a word on it, and the EXIF date and position given. */
    fun jpeg(file: File, width: Int, height: Int, color: Int, date: Calendar?, position: LatLng? = null): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(color)
        val paint = Paint().apply { this.color = Color.WHITE; textSize = height / 6f }
        canvas.drawText(file.nameWithoutExtension, width / 10f, height / 2f, paint)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val exif = ExifInterface(file.absolutePath)
        date?.let { exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(it.time)) }
        position?.let { exif.setLatLong(it.latitude, it.longitude) }
        exif.saveAttributes()
        return file
    }

    fun daysAgo(days: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DATE, -days) }

    /** A few photos: today (with a GPS position), yesterday, and two of 2025-03. */
    fun makePhotos(folder: File) {
        jpeg(File(folder, "DCIM/harbour.jpg"), 640, 480, Color.rgb(0x1E, 0x88, 0xE5), daysAgo(0), LatLng(46.52, 6.63))
        jpeg(File(folder, "DCIM/forest.jpg"), 480, 640, Color.rgb(0x2E, 0x7D, 0x32), daysAgo(1))
        val march = Calendar.getInstance().apply { set(2025, Calendar.MARCH, 14, 10, 0, 0) }
        jpeg(File(folder, "DCIM/street.jpg"), 2400, 1600, Color.rgb(0x8E, 0x24, 0xAA), march)
        jpeg(File(folder, "DCIM/beach.jpg"), 640, 480, Color.rgb(0xF9, 0xA8, 0x25), (march.clone() as Calendar).apply { add(Calendar.DATE, -2) })
    }

    fun registerMediaStore(folder: File) {
        MediaStoreStub.root = folder
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
    }

    /** The upload stand-in on the port of R.string.lambdaUrl. */
    fun startUploadServer(folder: File): UploadServer =
        UploadServer(URI(MyApplication.get().getString(R.string.lambdaUrl)).port, folder)

    /** Grants the photo permission, starts MainActivity as the launcher does and waits for the photo load. */
    fun startMain(): ActivityController<MainActivity> {
        shadowOf(MyApplication.get()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val watcher = LoadWatcher()
        EventBus.getDefault().register(watcher)
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            idleUntil { watcher.loads > 0 }
            return controller
        } finally {
            EventBus.getDefault().unregister(watcher)
        }
    }

    /** What the shown page lists: "-- header", "title", and "title !" for a photo with the warning badge. */
    fun describeList(activity: Activity): List<String> {
        val list: RecyclerView = activity.findViewById(R.id.list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val item = row.tag as LineItem?
            if (item?.mediaItem == null) "-- " + row.findViewById<TextView>(R.id.header_text).text
            else item.mediaItem!!.title + if (row.findViewById<View>(R.id.warning).visibility == View.VISIBLE) " !" else ""
        }
        val hidden = list.adapter!!.itemCount - list.childCount
        return when {
            list.adapter!!.itemCount == 0 -> listOf(activity.findViewById<TextView>(R.id.text_view).text.toString())
            hidden > 0 -> rows + "(+$hidden rows below the screen)"
            else -> rows
        }
    }

    /** Runs the main looper for a while, so that background work (Glide, badges) can finish. */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        idleUntil { System.currentTimeMillis() > end }
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    fun idleUntil(timeoutMillis: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))   // the device's clock goes on too
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }
}

/** Counts the finished photo loads, so the host knows when the lists are filled. */
class LoadWatcher {
    @Volatile
    var loads = 0

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: EventDataLoadedInDataHolderSingletonEvent) {
        loads++
    }
}
