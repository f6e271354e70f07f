// The launcher (mvn -q test -Pstart [-Dphotos=DIR]): does the host's part and no more. It serves
// the JPEG files of DIR (else a few photos it makes) through the MediaStore stand-in, starts the
// upload stand-in, starts MainActivity as Android would, prints what each tab shows and writes a
// PNG of the screen to target/.
package host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvevex.photos_uploader.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class StartApp {
    @Test
    fun start() {
        val given = System.getProperty("photos").orEmpty()
        val photos = if (given.isNotEmpty()) File(given) else File("target/start-photos").also {
            it.deleteRecursively()
            Host.makePhotos(it)
        }
        Host.registerMediaStore(photos)
        val server = Host.startUploadServer(File("target/uploads"))
        try {
            val activity = Host.startMain().get()
            val settings = activity.supportFragmentManager.findFragmentByTag("SettingsBSFragment") as DialogFragment?
            println("Photos from ${photos.absolutePath}; upload stand-in storing into target/uploads")
            println("Settings sheet: " + if (settings?.dialog?.isShowing == true) "shown (no user identifier stored)" else "not shown")
            val nav: BottomNavigationView = activity.findViewById(R.id.nav_view)
            for (tab in listOf(R.id.navigation_home, R.id.navigation_submitted, R.id.navigation_private)) {
                nav.selectedItemId = tab
                Host.settle()
                println("== " + nav.menu.findItem(tab).title)
                Host.describeList(activity).forEach { println("   $it") }
            }
            nav.selectedItemId = R.id.navigation_home
            Host.settle(2000)
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))   // a screen draws on: the first frame starts Glide's cross-fade
            Host.settle(500)
            decor.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen: target/screen.png")
        } finally {
            server.stop()
        }
    }
}
