package com.talrivo.salespop

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.transition.Transition
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.PicassoProvider
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.fragments.BaseFragment
import com.talrivo.salespop.fragments.PostsFragment
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.getCategoryCache
import com.talrivo.salespop.utils.getContributorCache
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.site.SiteServer
import java.time.Duration

/**
 * Runs the app under Robolectric against the site replacement, started fresh for every test,
 * with the app's stored state and caches emptied.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var site: SiteServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startSite() {
        site = SiteServer().start()
        SharedStorage.appSharedPrefs.edit().clear().commit()
        SharedStorage.appSharedPrefs2.edit().clear().commit()
        SharedStorage.refreshSavedPostsNeeded = false
        getCategoryCache().clear()
        getContributorCache().clear()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Lets the loads the screen started finish, so that none crosses into the next test. */
    @After
    fun stopSite() {
        settle()
        site.shutdown()
    }

    /** Runs the main looper, letting background work finish, until done() or the timeout. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            idle(50)
            Thread.sleep(10)
        }
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background work settle: waits until no request arrives for a while. */
    fun settle() {
        var count: Int
        do {
            count = site.requests.size
            repeat(10) { idle(100); Thread.sleep(15) }
        } while (count != site.requests.size)
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The main screen after the intro, with the first posts on the posts tab. */
    fun launchMain(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity = mainController(intent).get()

    /** The same, with the controller that drives the main screen's lifecycle. */
    fun mainController(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitUntil { controller.get().postsList().childCount > 0 }
        idle(3000)
        return controller
    }

    inline fun <reified T : Fragment> AppCompatActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    fun MainActivity.postsList(): RecyclerView = fragment<PostsFragment>().recyclerView!!

    /** Pulls the fragment's list down, as a user refreshes it. */
    fun BaseFragment.pullToRefresh() {
        val refresh = getSwipeRefresh()!!
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The shared-element transition that opens a screen ends (Robolectric runs none). */
    fun Activity.endEnterTransition() {
        val transition = window.sharedElementEnterTransition
        val field = Transition::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(transition) as? List<Transition.TransitionListener>)?.toList()?.forEach { it.onTransitionEnd(transition) }
    }

    fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

    /** The active network: none when type is null. */
    fun network(type: Int?, subtype: Int = 0) =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, subtype, true, NetworkInfo.State.CONNECTED)
        })

    /** A browser, so that links find an app to open them. */
    fun installBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    fun requestsTo(path: String) = synchronized(site.requests) { site.requests.filter { it.path!!.startsWith(path) } }
}
