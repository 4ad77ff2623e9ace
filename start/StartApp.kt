/*
 * The README's start: Robolectric hosts the app here. It starts the site replacement on this
 * machine, points the app at it, launches the manifest's launcher activity with App as the
 * application, as Android would, and prints what the first screen shows. A second launch draws
 * that screen with Robolectric's native graphics into target/start-screen.png; native graphics
 * can't run the intro's hardware reveal, so that launch is a restored one, which skips the intro.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import com.talrivo.salespop.R
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.site.SiteServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    private val site = SiteServer().start()

    @After
    fun stopSite() = site.shutdown()

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun start() {
        println("Site replacement at ${site.baseUrl}")
        val activity = launch(null)
        println("Application: ${activity.application.javaClass.name}, launcher activity: ${activity.javaClass.name}")
        println("Toolbar: ${activity.supportActionBar?.title}")
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        println("Tabs: " + (0 until menu.size()).joinToString(" | ") {
            menu.getItem(it).title.toString() + if (menu.getItem(it).isChecked) " (selected)" else ""
        })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        println("Posts, ${list.adapter?.itemCount} loaded; on screen:")
        for (i in 0 until list.childCount) {
            val card = list.getChildAt(i)
            val text = { id: Int -> card.findViewById<TextView>(id)?.text }
            println("  [${text(R.id.cardCategory)}] ${text(R.id.cardTitle)} (${text(R.id.authorNameWithPostModified)})")
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startScreenshot() {
        val root = launch(Bundle()).window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun launch(savedState: Bundle?): AppCompatActivity {
        val context = RuntimeEnvironment.getApplication()
        // Android creates the manifest's content providers at start; Robolectric leaves them to us
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(activityClass, intent.addCategory(Intent.CATEGORY_LAUNCHER))
        val activity = (if (savedState == null) controller.setup() else controller.setup(savedState)).get() as AppCompatActivity
        // the logo shows for two seconds before the reveal; the first posts and pictures load meanwhile
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
        val deadline = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        } while (!(list().isShown && list().childCount > 0 && pictureShown(list())) && System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    private fun pictureShown(list: RecyclerView) =
        list.getChildAt(0).findViewById<ImageView>(R.id.cardImage).drawable != null &&
            list.getChildAt(0).findViewById<ImageView>(R.id.cardAuthorPicture).isShown
}
