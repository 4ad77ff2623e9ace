/*
 * Tests the post detail screen: its content, saving, text size, speech, video and radio posts,
 * sharing and browsers, the in-app web view, and the e-book form with its download. openPost opens
 * a post the way a card does. It fetches the first page through SalesPopRestHandler, stores the
 * chosen post in SharedStorage, starts PostDetailActivity with only the id, and ends the enter
 * transition so the body is filled. Menu actions go through onOptionsItemSelected on the toolbar's
 * items. Their state is read back as the drawable resource each icon was created from. Robolectric
 * shadows provide text-to-speech, the media player, the download manager, the package manager and
 * toasts. Tests set site.failing or read site.submissions to steer and inspect the server side.
 */
package com.talrivo.salespop

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talrivo.salespop.activities.CategoryPostsActivity
import com.talrivo.salespop.activities.ContributorActivity
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.activities.PostDetailActivity
import com.talrivo.salespop.activities.WebViewActivity
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.dialogs.EbookFormDialog
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.TextToSpeechHelper.SpeechState
import com.talrivo.salespop.views.PostSaveButton
import com.talrivo.salespop.views.TextInputLayoutEx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class PostDetailTest : AppTest() {

    /** Opens a post's detail as a card does (the post stored, its id passed) and ends the enter transition. */
    private fun openPost(id: Int): ActivityController<PostDetailActivity> {
        // Page 1 is loaded with every media type and no category filter. first() throws if the
        // requested id is not on that page.
        val posts = SalesPopRestHandler().getPosts(1, SalesPopRestHandler.MediaType.All, emptyList()).execute().body()!!
        SharedStorage.persistBlogPost(posts.first { it.id == id })
        val controller = Robolectric.buildActivity(PostDetailActivity::class.java,
            Intent(app, PostDetailActivity::class.java).putExtra("BLOG_POST_ID", id)).setup()
        // The body is filled only when the enter transition ends, as the first test shows, so it
        // is ended here and the looper advanced.
        controller.get().endEnterTransition()
        idle(1000)
        return controller
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PostDetailActivity.text(id: Int) = window.decorView.text(id)
    private fun PostDetailActivity.item(id: Int): MenuItem = findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)
    private fun PostDetailActivity.select(id: Int) = onOptionsItemSelected(item(id))
    /**
     * An icon is identified by the drawable resource it was created from, so icon states compare
     * as plain resource ids.
     */
    private fun iconOf(item: MenuItem) = shadowOf(item.icon).createdFromResId

    @Test
    fun cardOpensTheDetailWithTitleCategoryAuthorAndBodyAfterTheTransition() {
        val main = launchMain()
        main.postsList().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardContentContainer).performClick()
        // The card opens the detail for a result, which is how the list learns about saves made in
        // the detail.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(PostDetailActivity::class.java.name, started.intent.component?.className)
        assertEquals(30, started.intent.getIntExtra("BLOG_POST_ID", -1))

        val detail = launch(PostDetailActivity::class.java, started.intent)
        assertEquals("The 2027 sales planning kit", detail.text(R.id.blogPostTitle))
        assertEquals("Sales tips", detail.text(R.id.blogPostCategory))
        assertTrue(detail.text(R.id.authorInfoText).startsWith("Marcus Hale. "))
        assertTrue(detail.text(R.id.authorDescription).startsWith("Founder of a sales consultancy"))
        // Before the enter transition ends, the body is still empty.
        assertEquals("", detail.text(R.id.blogPostBody))

        detail.endEnterTransition()
        idle(1000)
        assertTrue(detail.text(R.id.blogPostBody).startsWith("A new year is the best time"))
        // The body has fully faded in, and post 30 has an e-book, so the download button shows.
        assertEquals(1f, detail.findViewById<View>(R.id.blogPostBody).alpha)
        assertEquals(View.VISIBLE, detail.findViewById<Button>(R.id.buttonDownload).visibility)
    }

    @Test
    fun savingInTheDetailStarsThePostAndTheListCardOnReturn() {
        val mainController = mainController()
        val main = mainController.get()
        main.postsList().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardContentContainer).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // The main screen goes through pause, stop and restart as on a device: its resume ends the
        // exit transition that holds its layout.
        mainController.pause()
        val detail = launch(PostDetailActivity::class.java, started.intent)
        mainController.stop()

        detail.select(R.id.save_post)
        assertEquals(R.drawable.ic_star_white_24dp, iconOf(detail.item(R.id.save_post)))
        assertTrue(SharedStorage.isSavedBlogPostId("30"))
        // Finishing sets the result code and intent that the main screen receives below.
        detail.finish()
        mainController.restart()
        // Delivers the detail's result to the main activity as onActivityResult would, between
        // restart and resume.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        mainController.resume()
        idle(500)
        val card = main.postsList().findViewHolderForAdapterPosition(0)!!.itemView
        // The card's star now shows the save made in the detail.
        assertTrue(card.findViewById<PostSaveButton>(R.id.cardPostSaveButton).checked)
    }

    @Test
    fun savedStateShowsOnReopenAndAnyToggleReportsAChange() {
        val untouched = openPost(28).get()
        untouched.finish()
        // Closing without touching the save item reports NO_CHANGE.
        assertEquals(untouched.NO_CHANGE, shadowOf(untouched).resultCode)

        // A save made by one instance is stored, so a new instance of the same post opens already
        // starred.
        openPost(28).get().select(R.id.save_post)
        val detail = openPost(28).get()
        assertEquals(R.drawable.ic_star_white_24dp, iconOf(detail.item(R.id.save_post)))
        detail.select(R.id.save_post)
        assertEquals(R.drawable.ic_star_border_white_24dp, iconOf(detail.item(R.id.save_post)))
        assertFalse(SharedStorage.isSavedBlogPostId("28"))
        detail.finish()
        // The post started saved and ended unsaved. Any toggle at all makes the result CHANGE.
        assertEquals(detail.CHANGE, shadowOf(detail).resultCode)
    }

    @Test
    fun textSizeStepsUpFromSixteenAndWrapsToTwelve() {
        val detail = openPost(28).get()
        val body = detail.findViewById<TextView>(R.id.blogPostBody)
        // Dividing the pixel size by scaledDensity gives sp. Each step adds 2 from 16, up to 22,
        // then wraps to 12: 18, 20, 22, 12, 14.
        val sizes = (1..5).map { detail.select(R.id.change_text_size); body.textSize / body.resources.displayMetrics.scaledDensity }
        assertEquals(listOf(18f, 20f, 22f, 12f, 14f), sizes)
    }

    @Test
    fun listenSpeaksTheBodyAndTheIconResetsWhenSpeechEnds() {
        val controller = openPost(28)
        val detail = controller.get()
        detail.select(R.id.listen_text)
        // While speaking, the item shows the pause icon, and the whole body is handed to the
        // engine.
        assertEquals(R.drawable.ic_pause_white_24dp, iconOf(detail.item(R.id.listen_text)))
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals(detail.text(R.id.blogPostBody), tts.lastSpokenText)

        // Once the engine reports a successful init and the looper runs, the item is back to the
        // listen icon and the helper's state is NotStarted.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        idle(500)
        assertEquals(R.drawable.ic_hearing_white_24dp, iconOf(detail.item(R.id.listen_text)))
        assertEquals(SpeechState.NotStarted, detail.ttsHelper!!.speechState)

        controller.pause().stop().destroy()
        // Destroying the screen shuts down the speech engine.
        assertTrue(tts.isShutdown)
    }

    @Test
    fun longTextIsSpokenInSentencesAndResumeReplaysOnlyTheUnfinishedOnes() {
        val detail = openPost(30).get()
        detail.select(R.id.listen_text)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Copied, so later speak calls do not change the recorded pieces.
        val pieces = tts.spokenTextList.toList()
        // The body is split into sentences without their end punctuation. The second piece keeps
        // its leading space.
        assertEquals("A new year is the best time to reset your sales plan", pieces[0])
        assertEquals(" Where did your revenue really come from this year", pieces[1])

        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val progress = tts.utteranceProgressListener
        // Utterance ids are the piece indexes as strings. Finishing "0" and "1" marks the first
        // two sentences as done.
        progress.onStart("0")
        progress.onDone("0")
        progress.onDone("1")
        // Selecting listen while speaking stops the engine and brings back the listen icon.
        detail.select(R.id.listen_text)
        assertTrue(tts.isStopped)
        assertEquals(R.drawable.ic_hearing_white_24dp, iconOf(detail.item(R.id.listen_text)))
        // A completion that arrives after the stop is not counted. The resume below still replays
        // from piece 2.
        progress.onDone("2")

        val before = tts.spokenTextList.size
        detail.select(R.id.listen_text)
        // Resuming speaks again every piece from index 2 on, in order, and shows the pause icon.
        assertEquals(pieces.drop(2), tts.spokenTextList.drop(before))
        assertEquals(R.drawable.ic_pause_white_24dp, iconOf(detail.item(R.id.listen_text)))
    }

    @Test
    fun videoPostCuesItsYoutubeVideoInPlaceOfTheCategory() {
        val controller = openPost(26)
        val detail = controller.get()
        // A video post hides the category row, shows the player container and lets the sensor
        // choose the orientation.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.categoryContainer).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.youtubeContainer).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, detail.requestedOrientation)
        val label = detail.findViewById<View>(R.id.youtubeContainer)
        // Cued but not playing at first. A pause then resume adds the play marker, and a pause
        // takes it away.
        assertEquals("YouTube 9bZkp7q19f0", label.text(R.id.youtubeFragment))

        controller.pause().resume()
        assertEquals("YouTube 9bZkp7q19f0 ▶", label.text(R.id.youtubeFragment))
        controller.pause()
        assertEquals("YouTube 9bZkp7q19f0", label.text(R.id.youtubeFragment))
        controller.stop().destroy()
        // Destroying the screen releases the video player.
        assertTrue(detail.youtubePlayer!!.released)
    }

    @Test
    fun radioPostPlaysItsShowFromTheDocsAddressUntilTheScreenCloses() {
        // Gives the shadow media player a 60 000 ms duration with no preparation delay for the
        // audio address, so it can prepare and play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${site.baseUrl}/docs/uc?id=1O2p3Q4r5S6t7U8v9W0x"),
            ShadowMediaPlayer.MediaInfo(60_000, 0))
        val controller = openPost(29)
        val detail = controller.get()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.categoryContainer).visibility)
        // A radio post hides the category row and starts playing as soon as it opens.
        assertTrue(detail.audioPlayer!!.isPlaying)

        controller.pause().stop().destroy()
        // Closing the screen stops playback.
        assertFalse(detail.audioPlayer!!.isPlaying)
    }

    @Test
    fun authorAndCategoryOpenTheirScreens() {
        val detail = openPost(30).get()
        detail.findViewById<View>(R.id.authorContainer).performClick()
        val contributor = detail.nextStarted()!!
        assertEquals(ContributorActivity::class.java.name, contributor.component?.className)
        assertEquals("Marcus Hale", launch(ContributorActivity::class.java, contributor).title)

        detail.findViewById<View>(R.id.categoryContainer).performClick()
        val category = detail.nextStarted()!!
        assertEquals(CategoryPostsActivity::class.java.name, category.component?.className)
        // The category screen gets id, title and description as extras. The description is trimmed
        // before comparing.
        assertEquals(8, category.getIntExtra(CategoryPostsActivity.CATEGORY_ID, -1))
        assertEquals("Sales tips", category.getStringExtra(CategoryPostsActivity.CATEGORY_TITLE))
        assertEquals("Practical advice for every stage of a sale.", category.getStringExtra(CategoryPostsActivity.CATEGORY_DESCRIPTION)?.trim())
    }

    @Test
    fun shareAndBrowserHandTheLinkToOtherAppsOrSayNoneCan() {
        val detail = openPost(30).get()
        val link = "${site.baseUrl}/the-2027-sales-planning-kit/"
        val pm = shadowOf(app.packageManager)
        // Builds a resolvable handler activity named "<name>.Main" in the given package.
        fun handler(name: String) = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main" } }

        // No app can view the link yet, so nothing starts and the failure toast appears.
        detail.select(R.id.open_browser)
        assertNull(detail.nextStarted())
        assertEquals(app.getString(R.string.lng_activity_resolving_failed), ShadowToast.getTextOfLatestToast())

        // Once a text/plain SEND handler exists, share starts with the post link as EXTRA_TEXT.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), handler("mail"))
        detail.select(R.id.share_post)
        val share = detail.nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT))

        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        pm.addResolveInfoForIntent(view, handler("browser1"))
        pm.addResolveInfoForIntent(view, handler("browser2"))
        // With two apps able to view the link, it is wrapped in a chooser around the original view
        // intent.
        detail.select(R.id.open_browser)
        val chooser = detail.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Uri.parse(link), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }

    @Test
    fun internalBrowserLoadsThePostAndSendsOtherSitesOut() {
        val detail = openPost(30).get()
        // The in-app browser gets the post's title and loads its link.
        detail.select(R.id.open_internal_browser)
        val web = launch(WebViewActivity::class.java, detail.nextStarted()!!)
        val webView = web.findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals("The 2027 sales planning kit", web.title.toString())
        assertEquals("${site.baseUrl}/the-2027-sales-planning-kit/", shadowOf(webView).lastLoadedUrl)

        // A main-frame GET with a user gesture, enough for shouldOverrideUrlLoading to decide.
        fun request(url: String) = object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient
        // false means the web view keeps loading links on the app's own site.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://salespop.example/another-post/")))
        val outside = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/laura-bennett"))
        shadowOf(app.packageManager).addResolveInfoForIntent(outside,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } })
        // Another host is overridden and handed to an outside app as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://www.example.com/laura-bennett")))
        assertEquals(outside.data, web.nextStarted()!!.data)

        shadowOf(webView).setCanGoBack(true)
        // Back steps through the web view's history while it can go back, and finishes the screen
        // only when it cannot.
        web.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(web.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    /**
     * Clicks download, lets the dialog fragment attach under the "dialog" tag, waits until its
     * window is visible, then returns its content view.
     */
    private fun openEbookForm(detail: PostDetailActivity): View {
        detail.findViewById<Button>(R.id.buttonDownload).performClick()
        idle(100)
        val dialog = detail.fragmentManager.findFragmentByTag("dialog") as EbookFormDialog
        waitUntil { dialog.dialog!!.window!!.decorView.visibility == View.VISIBLE }
        return dialog.view!!
    }

    /**
     * Fills the inputs in order. Inputs with no matching value keep their text.
     */
    private fun View.fill(vararg values: String) {
        val inputs = findViewById<LinearLayout>(R.id.inputsContainer)
        values.forEachIndexed { i, v -> (inputs.getChildAt(i) as TextInputLayoutEx).editText!!.setText(v) }
    }

    @Test
    fun ebookFormIsSentThenTheEbookDownloadsOncePermitted() {
        val detail = openPost(30).get()
        val form = openEbookForm(detail)
        val inputs = form.findViewById<LinearLayout>(R.id.inputsContainer)
        assertEquals(listOf("Your name", "E-mail", "Company"), (0 until inputs.childCount).map { (inputs.getChildAt(it) as TextInputLayoutEx).hint.toString() })
        // Send stays hidden until the agreement box is checked.
        assertEquals(View.GONE, form.findViewById<View>(R.id.buttonSendForm).visibility)

        form.findViewById<CheckBox>(R.id.checkboxAgree).isChecked = true
        // Gives the send button time to appear after the box is checked.
        idle(400)
        form.fill("Jane Doe", "jane@example.com", "Acme")
        form.findViewById<Button>(R.id.buttonSendForm).performClick()
        waitUntil { form.findViewById<View>(R.id.buttonDownload).visibility == View.VISIBLE }
        // The server receives the three inputs plus a fixed formID.
        assertEquals(mapOf("name" to "Jane Doe", "email" to "jane@example.com", "company" to "Acme", "formID" to "mobile_form"), site.submissions.single())
        // After a successful send, the inputs hide, download shows, and the submitted flag is
        // stored.
        assertEquals(View.GONE, form.findViewById<View>(R.id.inputsContainer).visibility)
        assertTrue(SharedStorage.getIsEbookFormSubmitted())

        form.findViewById<Button>(R.id.buttonDownload).performClick()
        // Download first asks for permission to write external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Delivers the grant to the activity as the system would. The download is queued only
        // after this.
        detail.onRequestPermissionsResult(42, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle(100)
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(Uri.parse("${site.baseUrl}/files/the-2027-sales-planning-kit.pdf"), request.uri)
        assertEquals("Downloading The 2027 sales planning kit", request.description)
        // The file goes to Download/SalesPop, named after the PDF in its address.
        assertEquals(listOf("Download", "SalesPop", "the-2027-sales-planning-kit.pdf"), request.destination.pathSegments.takeLast(3))
    }

    @Test
    fun ebookFormChecksInputsAndShowsServerRefusalsAndFailures() {
        val detail = openPost(24).get()
        val form = openEbookForm(detail)
        form.findViewById<CheckBox>(R.id.checkboxAgree).isChecked = true
        idle(400)
        val send = form.findViewById<Button>(R.id.buttonSendForm)
        val inputs = form.findViewById<LinearLayout>(R.id.inputsContainer)
        // Error text of each of the three inputs, or null where there is none.
        fun errors() = (0 until 3).map { (inputs.getChildAt(it) as TextInputLayoutEx).error?.toString() }

        val email = (inputs.getChildAt(1) as TextInputLayoutEx).editText!!
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.inputType)
        send.performClick()
        // Name and e-mail are required. Company is optional.
        assertEquals(listOf("Required", "Required", null), errors())
        form.fill("Jane Doe", "jane.example.com", "")
        send.performClick()
        assertEquals(listOf(null, "Not a valid e-mail address", null), errors())
        idle(500)
        // Invalid input reaches neither the submission endpoint nor set_fields.
        assertTrue(site.submissions.isEmpty() && requestsTo("/api/hmw/set_fields").isEmpty())

        // A name of spaces passes the local check and reaches set_fields. The refusal then shows
        // the friendly error, records nothing and keeps download hidden.
        form.fill("   ", "jane@example.com", "")
        send.performClick()
        waitUntil { requestsTo("/api/hmw/set_fields").size == 1 }
        settle()
        assertEquals(app.getString(R.string.lng_general_friendly_error), ShadowToast.getTextOfLatestToast())
        assertTrue(site.submissions.isEmpty())
        assertEquals(View.GONE, form.findViewById<View>(R.id.buttonDownload).visibility)
        assertFalse(SharedStorage.getIsEbookFormSubmitted())

        ShadowToast.reset()
        // A failing server also shows a toast and leaves the submitted flag unset.
        site.failing = true
        form.fill("Jane Doe", "jane@example.com", "")
        send.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(SharedStorage.getIsEbookFormSubmitted())
    }

    @Test
    fun ebookFormFailingToLoadSaysSoAndASentFormOnlyOffersTheDownload() {
        val detail = openPost(24).get()
        site.failing = true
        val failed = openEbookForm(detail)
        assertEquals(app.getString(R.string.lng_general_friendly_error), ShadowToast.getTextOfLatestToast())
        // When the form fails to load, the friendly error shows and no inputs are built.
        assertEquals(0, failed.findViewById<LinearLayout>(R.id.inputsContainer).childCount)

        site.failing = false
        // With the flag already stored, reopening the form offers only the download: no inputs and
        // no agreement box.
        SharedStorage.setIsEbookFormSubmitted()
        (detail.fragmentManager.findFragmentByTag("dialog") as EbookFormDialog).dismiss()
        idle(100)
        val sent = openEbookForm(detail)
        assertEquals(View.GONE, sent.findViewById<View>(R.id.inputsContainer).visibility)
        assertEquals(View.GONE, sent.findViewById<View>(R.id.checkboxAgree).visibility)
        assertEquals(View.VISIBLE, sent.findViewById<View>(R.id.buttonDownload).visibility)

        sent.findViewById<Button>(R.id.buttonDownload).performClick()
        // A denied permission queues no download.
        detail.onRequestPermissionsResult(42, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle(100)
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager::class.java)).getRequestCount())
    }

    @Test
    fun withoutPrimaryCategoryTheFirstShowsAndWithoutEbookNoDownload() {
        val noPrimaryCategory = openPost(27).get()
        // Without a primary category, the first category shows. A post without an e-book has no
        // download button.
        assertEquals("Leadership", noPrimaryCategory.text(R.id.blogPostCategory))
        assertEquals(View.GONE, noPrimaryCategory.findViewById<View>(R.id.buttonDownload).visibility)
    }
}
