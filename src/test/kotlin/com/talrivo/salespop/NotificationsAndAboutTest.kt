/*
 * Tests three features end to end under Robolectric: the alarm-driven check for new posts with its
 * notification, the About screen opened from the toolbar logo, and the screen listing other
 * products whose rows start an app or its store page. No intent leaves the process. Tests read
 * started intents, posted notifications, scheduled alarms and toasts through Robolectric shadows.
 * The new-post tests depend on SharedStorage keeping the id of the newest post seen between runs
 * of the check. They set that id by hand to make a post count as new. Links are checked in two
 * ways: click a view and read the data of the next started intent, or read the single URLSpan in a
 * text view.
 */
package com.talrivo.salespop

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.talrivo.salespop.activities.AboutActivity
import com.talrivo.salespop.activities.LicensesActivity
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.activities.MoreAboutProductsActivity
import com.talrivo.salespop.activities.PostDetailActivity
import com.talrivo.salespop.config.AppConf
import com.talrivo.salespop.fragments.About.AboutSalesPopFragment
import com.talrivo.salespop.fragments.About.FamilyOfPlatformsFragment
import com.talrivo.salespop.fragments.About.PhilosophyFragment
import com.talrivo.salespop.utils.SharedStorage
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NotificationsAndAboutTest : AppTest() {

    /**
     * A getter, so it is read again on each access and every assertion sees the notifications
     * posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Fires the new-post check as the app's alarm does, and lets it finish. */
    private fun runNewPostCheck() {
        // single() fails unless exactly one alarm is scheduled. Sending its PendingIntent runs the
        // same operation the system would run when the alarm fires.
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().operation!!.send()
        settle()
    }

    /**
     * Selects the requests the check sends for only the newest post (per_page=1), apart from the
     * feed's other post requests.
     */
    private fun latestPostRequests() = requestsTo("/wp-json/wp/v2/posts?per_page=1&")

    /**
     * Registers an activity and its intent filter with the shadow package manager so that intent
     * resolution finds it. This matters once checkActivities(true) makes starts without a handler
     * fail.
     */
    private fun installActivity(component: ComponentName, filter: IntentFilter) {
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
    }


    /**
     * Returns the url of the only URLSpan in the text. It fails if the text is not Spanned or
     * holds zero or several links.
     */
    private fun TextView.link() = (text as Spanned).getSpans(0, length(), URLSpan::class.java).single().url

    @Test
    fun newPostCheckRemembersTheFirstPostSilentlyThenNotifiesANewerOneWhichOpensIt() {
        // On the first run nothing is stored yet, so post 30 is only remembered and no
        // notification is posted.
        runNewPostCheck()
        // a cold start may answer after the requests have settled
        waitUntil { SharedStorage.getLatestPostId() == 30 }
        // One check sends exactly one request for the newest post.
        assertEquals(1, latestPostRequests().size)
        assertTrue(notifications.isEmpty())

        // With 29 stored, the next check finds post 30 newer than the stored id and announces it.
        SharedStorage.setLatestPostId(29) // post 30 is new now
        runNewPostCheck()
        waitUntil { notifications.isNotEmpty() }
        // After notifying, the stored id moves up to the announced post, so the next check would
        // stay silent.
        assertEquals(30, SharedStorage.getLatestPostId())
        val notification = notifications.single()
        assertEquals("The 2027 sales planning kit", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("A new year is the best time to reset your sales plan …", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("salespop.example", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString())

        // savedIntent is the Intent inside the notification's PendingIntent. It opens the main
        // screen, which forwards to the post detail.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        val main = launchMain(open)
        val detail = main.nextStarted()!!
        assertEquals(PostDetailActivity::class.java.name, detail.component?.className)
        // The default of 0 makes a missing BLOG_POST_ID extra fail the assertion.
        assertEquals(30, detail.getIntExtra("BLOG_POST_ID", 0))
    }

    @Test
    fun newPostCheckStaysSilentWhenNothingIsNewAndAsksNothingOffline() {
        runNewPostCheck()
        runNewPostCheck()
        // Each check sends one request even when nothing is new, so two checks give two requests.
        assertEquals(2, latestPostRequests().size)
        assertTrue(notifications.isEmpty())

        SharedStorage.setLatestPostId(29)
        // With no network the check sends no request. The stored id stays 29, so post 30 is still
        // new but is not announced.
        network(null)
        runNewPostCheck()
        assertEquals(2, latestPostRequests().size)
        assertEquals(29, SharedStorage.getLatestPostId())
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun logoOpensAboutWithItsThreePartsAndTheirLinks() {
        installBrowser()
        val main = launchMain()
        // The logo is the only ImageButton among the toolbar's children. single() fails if another
        // one is added.
        main.findViewById<Toolbar>(R.id.toolbar).children.filterIsInstance<ImageButton>().single().performClick()
        val intent = main.nextStarted()!!
        assertEquals(AboutActivity::class.java.name, intent.component?.className)

        val about = launch(AboutActivity::class.java, intent)
        // Advances past the reveal animation so the content view is visible.
        idle(1000) // the reveal
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.contentView).visibility)
        assertEquals("About", about.supportActionBar?.title)

        // Clicks a view in this fragment and returns the data string of the intent the About
        // activity started next, or null if nothing started.
        fun <T : Fragment> T.click(id: Int): String? {
            requireView().findViewById<View>(id).performClick()
            return about.nextStarted()?.dataString
        }
        val salesPop = about.fragment<AboutSalesPopFragment>().requireView()
        assertEquals("Version 1.0 (0012)", salesPop.findViewById<TextView>(R.id.versionText).text)
        assertEquals(AppConf.BASE_URL, about.fragment<AboutSalesPopFragment>().click(R.id.webText))
        for (id in listOf(R.id.termsText, R.id.privacyText)) {
            // Terms and privacy texts need BetterLinkMovementMethod for their spans to react to
            // taps.
            assertTrue(salesPop.findViewById<TextView>(id).movementMethod is BetterLinkMovementMethod)
        }
        assertEquals("https://salespop.example/terms-of-use/", salesPop.findViewById<TextView>(R.id.termsText).link())
        assertEquals("https://salespop.example/privacy-policy/", salesPop.findViewById<TextView>(R.id.privacyText).link())

        val philosophy = about.fragment<PhilosophyFragment>()
        assertEquals("https://www.pipelinercrm.example/company/philosophy/", philosophy.click(R.id.ImageViewWheel))
        val readMore = philosophy.requireView().findViewById<TextView>(R.id.readMorePhilosophy)
        assertTrue(readMore.movementMethod is BetterLinkMovementMethod)
        assertEquals("https://www.pipelinercrm.example/company/philosophy/", readMore.link())

        val family = about.fragment<FamilyOfPlatformsFragment>()
        // The four views are clicked in list order, and each must open its own address.
        assertEquals(listOf(AppConf.BASE_URL + "/pipeliner-family-platforms/", "https://www.pipelinercrm.example/crm/benefits/",
            AppConf.BASE_URL + "/what-is-salespop/", "https://goahead.example"),
            listOf(R.id.ImageViewWheel, R.id.visitPipelinerText, R.id.visitSalesPopText, R.id.visitGoAheadText).map { family.click(it) })

        about.fragment<AboutSalesPopFragment>().requireView().findViewById<View>(R.id.licensesText).performClick()
        val licensesIntent = about.nextStarted()!!
        assertEquals(LicensesActivity::class.java.name, licensesIntent.component?.className)
        val licenses = launch(LicensesActivity::class.java, licensesIntent)
        // The licenses screen shows the bundled licenses asset text unchanged.
        assertEquals(app.assets.open("licenses").bufferedReader().readText(), licenses.findViewById<TextView>(R.id.licensesText).text.toString())

        // Back first runs the reveal in reverse. Only after the idle is the root view invisible
        // and the activity finishing.
        about.onBackPressed() // the reveal reversed, then the screen closes
        idle(1000)
        assertEquals(View.INVISIBLE, about.findViewById<View>(R.id.rootView).visibility)
        assertTrue(about.isFinishing)
    }

    @Test
    fun moreProductsMenuOpensTheProductsWhoseRowLaunchesTheAppOrItsStorePage() {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.more_products)
        val intent = main.nextStarted()!!
        assertEquals(MoreAboutProductsActivity::class.java.name, intent.component?.className)

        val products = launch(MoreAboutProductsActivity::class.java, intent)
        idle(1000)
        val pipeliner = products.findViewById<View>(R.id.pipelinerCrmItem)
        val goAhead = products.findViewById<View>(R.id.goAheadItem)
        assertEquals(listOf("Pipeliner CRM", "The CRM that salespeople like to use", "Go Ahead", "Sales training on the go"),
            listOf(pipeliner, goAhead).flatMap { row -> listOf(R.id.firstText, R.id.secondText).map { row.findViewById<TextView>(it).text.toString() } })

        // From here, starting an activity that no installed app handles fails, as it does on a
        // device. The screen reports that with the resolving-failed toast.
        shadowOf(app).checkActivities(true)
        pipeliner.performClick() // no store on the device either
        assertEquals(app.getString(R.string.lng_activity_resolving_failed), ShadowToast.getTextOfLatestToast())
        // With a store that handles market URIs installed but the product still absent, the row
        // opens its store details page.
        installActivity(ComponentName("org.example.store", "org.example.store.Details"), IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
        pipeliner.performClick()
        assertEquals("market://details?id=com.talrivo.pipelinercrm", products.nextStarted()?.dataString)

        val launcher = ComponentName("com.talrivo.pipelinercrm", "com.talrivo.pipelinercrm.Main")
        // Once the product's launcher activity exists, the same row starts it directly instead of
        // the store page.
        installActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        pipeliner.performClick()
        assertEquals(launcher, products.nextStarted()?.component)
    }
}
