/*
 * Shows one blog post in full: its image, title, category, contributor block, body text, and an
 * optional YouTube video, audio track or ebook download. initViews binds the data and leaves the
 * body and author block transparent until the shared-element enter transition ends, or reveals
 * them at once before Lollipop. revealContent then queues the media setup and the fade-in of the
 * body. The options menu cycles text size, drives text-to-speech, saves or unsaves the post, and
 * opens or shares its link. Saving sets isSomethingChanged, which finish reports as the result
 * code, and onDestroy stops speech and both players.
 */
package com.talrivo.salespop.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.talrivo.salespop.AudioPlayer
import com.talrivo.salespop.R
import com.talrivo.salespop.YoutubePlayer
import com.talrivo.salespop.config.AppConf
import com.talrivo.salespop.listeners.OnOneClickListener
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.model.dialogs.EbookFormDialog
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.IntentActions
import com.talrivo.salespop.utils.PicassoHelper
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.TextToSpeechHelper
import kotlinx.android.synthetic.main.activity_post_detail.*
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class PostDetailActivity : PostActivity() {

    /**
     * Built on first access from api and persistedEntityWrapped, so the wrapped entity must
     * already be set by the time initViews or the menu touches binding.
     */
    override val binding by lazy {
        SalesPopPostBinding(api, persistedEntityWrapped)
    }

    /**
     * Stays null until setupYoutubePlayer finishes its category fade-out. The app bar listener
     * treats a null player here and in audioPlayer as "no media", and only then animates the
     * category itself.
     */
    var youtubePlayer: YoutubePlayer? = null
    var audioPlayer: AudioPlayer? = null

    override fun getContentLayoutId(): Int = R.layout.activity_post_detail

    /**
     * Created in onCreate, then disposed and set back to null in onDestroy, so every use goes
     * through a safe call.
     */
    var ttsHelper: TextToSpeechHelper? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Text to speech
        ttsHelper = TextToSpeechHelper(this)
        // Rebuilding the menu makes onCreateOptionsMenu call setSpeechIconByState, which turns the
        // Done state back into NotStarted.
        ttsHelper?.onSpeechDone = {
            invalidateOptionsMenu()
        }
    }

    override fun initToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is shown in blogPostTitle inside the layout, so the action bar title is left
        // blank.
        supportActionBar?.setTitle("")
    }

    override fun initViews() {
        // Set post image
        binding.mediaViewBinding.bindPostImage(this, blogPostImage, null)

        blogPostTitle.text = binding.blogTitle
        blogPostCategory.text = binding.blogCategory
        authorInfoText?.text = binding.blogAuthorInfoText

        authorAvatar.visibility = View.GONE
        authorPicture.visibility = View.VISIBLE

        authorContainer?.setOnClickListener(object : OnOneClickListener() {
            override fun onOneClick() {
                // The contributor object is handed over through SharedStorage, and only its id
                // travels in the intent.
                SharedStorage.persistContributor(binding.dataWrapper?.contributor)
                val intent = Intent(this@PostDetailActivity, ContributorActivity::class.java)

                intent.putExtra("CONTRIBUTOR_ID", persistedEntityWrapped?.contributor?.id)
                // Pass the source to the next Activity to achieve transition
                val options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The name is set just before the launch so the picture can act as the shared
                    // element. An empty name is used if it is somehow null.
                    authorPicture?.transitionName = getString(R.string.transition_author_picture)
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this@PostDetailActivity,
                            authorPicture,
                            authorPicture?.transitionName ?: "")
                } else {
                    null
                }
                startActivity(intent, options?.toBundle())
            }
        })

        // The gray account icon is the placeholder shown while the avatar loads.
        PicassoHelper.loadInto(authorPicture, binding.blogContributorAvatarUrl, R.drawable.ic_account_circle_gray_24px, {}, {}, true, false)

        // The description view only becomes visible when there is text; otherwise it keeps the
        // visibility set in the layout.
        if (binding.blogContributorDescription != null) {
            authorDescription?.setText(binding.blogContributorDescription)
            authorDescription.movementMethod = BetterLinkMovementMethod.getInstance()
            authorDescription?.visibility = View.VISIBLE
        }

        // Both views start fully transparent and become visible only through the fades in
        // revealContent.
        blogPostBody.alpha = 0F
        authorInfoContainer?.alpha = 0F

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The listener removes itself when the transition ends, so revealContent runs once
            // even if the enter transition fires again.
            transitionListener = object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    window.sharedElementEnterTransition?.removeListener(this)
                    revealContent()
                }

                override fun onTransitionResume(transition: Transition?) {

                }

                override fun onTransitionPause(transition: Transition?) {

                }

                override fun onTransitionCancel(transition: Transition?) {

                }

                override fun onTransitionStart(transition: Transition?) {

                }
            }
            window.sharedElementEnterTransition?.addListener(transitionListener!!)
        } else {
            // Before Lollipop there is no shared-element transition to wait for, so the content is
            // revealed straight away.
            revealContent()
        }

        // Category
        categoryContainer?.setOnClickListener(object : OnOneClickListener() {
            override fun onOneClick() {

                val intent = Intent(this@PostDetailActivity, CategoryPostsActivity::class.java)

                // The category id, title and description are all passed as extras, so
                // CategoryPostsActivity can render its header without loading them again.
                intent.putExtra(CategoryPostsActivity.CATEGORY_ID, binding.dataWrapper?.category?.id)
                intent.putExtra(CategoryPostsActivity.CATEGORY_TITLE, binding.blogCategory.toString())
                intent.putExtra(CategoryPostsActivity.CATEGORY_DESCRIPTION, binding.blogCategoryDescription.toString())

                var options: ActivityOptionsCompat? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CommonUtils.createSetTransitionName(blogPostCategory, intent, CATEGORY_TRANSITION_NAME)

                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this@PostDetailActivity,
                            blogPostCategory,
                            blogPostCategory?.transitionName ?: ""
                        )
                }
                startActivity(intent, options?.toBundle())
            }
        })

        // Set the scroll change listener
        appbar?.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                // An offset of 0 means the app bar is fully expanded, so the audio controls are
                // shown only in that state.
                audioPlayer?.show()
            } else {
                audioPlayer?.hide()
            }
            // When a video or audio player exists, its setup has already faded the category out
            // for good, so the scroll-driven fading is skipped.
            if(youtubePlayer == null && audioPlayer == null) {
                // The offset is 0 or negative while collapsing. For example, with an app bar
                // height of 600 and an offset of -600, layoutHeight is 600, which means fully
                // collapsed, so the category fades out. It fades back in once it is GONE and
                // layoutHeight drops below 300.
                val layoutHeight = verticalOffset*-1
                if (layoutHeight == appBarLayout?.height) {
                    AnimationHelper.fadeOut(categoryContainer, 350,
                            visible = {},
                            invisible = {
                                categoryContainer?.visibility = View.GONE
                            }
                    )
                } else if (categoryContainer?.visibility == View.GONE && layoutHeight < ((appBarLayout?.height ?: 0)/2) ) {
                    // Alpha is reset to 0 and the view made VISIBLE before the fade, so it
                    // animates up from transparent instead of popping in.
                    AnimationHelper.fadeIn(categoryContainer, 350,
                            visible = {
                                categoryContainer?.alpha = 0F
                                categoryContainer?.visibility = View.VISIBLE
                            },
                            invisible = {
                            }
                    )
                }
            }
        }
    }

    /**
     * These are sp values, and the index currently in use is kept in blogPostBody.tag.
     */
    var textSizes = arrayOf(12.0F, 14.0F, 16.0F, 18.0F, 20.0F, 22.0F)

    private fun revealContent() {
        // Each step runs as a separate message on the decor view's queue
        window?.decorView?.post {setupYoutubePlayer()}
        window?.decorView?.post {setAudioController()}
        window?.decorView?.post {
            // Set post body
            blogPostBody.text = binding.blogBody
            blogPostBody.movementMethod = BetterLinkMovementMethod.getInstance()

            // The body fades in over 200 ms, and the author block follows with a 100 ms delay.
            AnimationHelper.fadeIn(blogPostBody, 200, visible = {})
            AnimationHelper.fadeIn(
                    authorInfoContainer,
                    200,
                    visible = {},
                    invisible = {},
                    startDelay = 100
            )
            // The ebook button is set up only after the body text is in place, in the same queued
            // step.
            setDownloadEbookVisibility()
        }
    }

    var transitionListener: Transition.TransitionListener? = null

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The body text is cleared before the default back handling starts the return transition.
     */
    override fun onBackPressed() {
        blogPostBody.text = ""
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.post_detail_navigation, menu)

        // A filled star marks a post that is already saved. The default icon comes from the menu
        // resource.
        if(binding.isSaved && menu != null) {
            menu.findItem(R.id.save_post)?.setIcon(R.drawable.ic_star_white_24dp)
        }
        if(menu != null) {
            menu.findItem(R.id.listen_text)?.let { setSpeechIconByState(it) }
        }
        return true
    }

    /**
     * A missing tag counts as index 2 (16 sp), so the first tap goes to index 3 (18 sp). From
     * index 5 (22 sp), the next position 6 is past lastIndex and wraps to 0 (12 sp).
     */
    private fun setBlogPostTextSize() {
        val sizePosition: Int = ((blogPostBody.tag as? Int) ?: 2) + 1
        val newSizePosition = if (sizePosition > textSizes.lastIndex) 0 else sizePosition
        blogPostBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[newSizePosition])
        blogPostBody.tag = newSizePosition
    }

    /**
     * The icon is set to the action the next tap will take. Started pauses speech and shows the
     * listen icon. Paused resumes and shows the pause icon. Any finished or unstarted state reads
     * the whole current body text from the beginning.
     */
    private fun playPauseSpeech(item: MenuItem) {
        when(ttsHelper?.speechState) {
            TextToSpeechHelper.SpeechState.Started -> {
                item.setIcon(R.drawable.ic_hearing_white_24dp)
                ttsHelper?.pauseSpeak()
            }
            TextToSpeechHelper.SpeechState.Paused -> {
                item.setIcon(R.drawable.ic_pause_white_24dp)
                ttsHelper?.resumeSpeakText()
            }
            TextToSpeechHelper.SpeechState.Done, TextToSpeechHelper.SpeechState.Stopped, TextToSpeechHelper.SpeechState.NotStarted -> {
                item.setIcon(R.drawable.ic_pause_white_24dp)
                ttsHelper?.speakText(blogPostBody.text.toString())
            }
            null -> {}
        }
    }

    /**
     * Done is also reset to NotStarted here, so the next tap starts a fresh read instead of
     * resuming.
     */
    private fun setSpeechIconByState(item: MenuItem) {
        when(ttsHelper?.speechState) {
            TextToSpeechHelper.SpeechState.Started -> {
                item.setIcon(R.drawable.ic_pause_white_24dp)
            }
            TextToSpeechHelper.SpeechState.Paused -> {
                item.setIcon(R.drawable.ic_hearing_white_24dp)
            }
            TextToSpeechHelper.SpeechState.Stopped, TextToSpeechHelper.SpeechState.NotStarted -> {
                item.setIcon(R.drawable.ic_hearing_white_24dp)
            }
            TextToSpeechHelper.SpeechState.Done ->  {
                item.setIcon(R.drawable.ic_hearing_white_24dp)
                ttsHelper?.speechState = TextToSpeechHelper.SpeechState.NotStarted
            }
            null -> {}
        }
    }

    /**
     * The saved state is read again from SharedStorage rather than from binding.isSaved, so
     * repeated taps toggle correctly within one session.
     */
    private fun saveUnSavePost(item: MenuItem?) {
        val dataWrapper = binding.dataWrapper
        val blogPostId = dataWrapper?.post?.id
        if(SharedStorage.isSavedBlogPostId(blogPostId.toString())) {
            item?.setIcon(R.drawable.ic_star_border_white_24dp)
            SharedStorage.removeSavedBlogPost(blogPostId)
        } else {
            item?.setIcon(R.drawable.ic_star_white_24dp)
            SharedStorage.saveBlogPost(dataWrapper?.post)
        }
        isSomethingChanged = true
    }

    private fun sharePost(item: MenuItem?) {
        // orEmpty passes an empty string when the post or its link is null.
        IntentActions.shareIntent(this, binding.dataWrapper?.post?.link.orEmpty())
    }

    private fun openLinkInBrowser(item: MenuItem?) {
        IntentActions.intentActionBrowser(this, binding.dataWrapper?.post?.link.orEmpty())
    }

    /**
     * Unknown item ids return false so that other menu handling can still consume them.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.change_text_size -> {
                setBlogPostTextSize()
            }
            R.id.listen_text -> {
                item?.let { playPauseSpeech(it) }
            }
            R.id.save_post -> {
                saveUnSavePost(item)
            }
            R.id.open_browser -> {
                openLinkInBrowser(item)
            }
            R.id.share_post -> {
                sharePost(item)
            }
            R.id.open_internal_browser -> {
                // As with the contributor, the post goes through SharedStorage and only its id is
                // passed in the intent.
                SharedStorage.persistBlogPost(binding.dataWrapper?.post)
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("BLOG_POST_ID", binding.dataWrapper?.post?.id)
                startActivity(intent)
            }
            else -> return false
        }
        return true
    }

    var isSomethingChanged = false

    override fun finish() {
        // The result is set right before finishing, so every way of closing the screen reports
        // whether the saved state was toggled.
        setResult(if(isSomethingChanged) CHANGE else NO_CHANGE, Intent()); super.finish()
    }

    /**
     * After ttsHelper is set to null, the stopSpeak call inside stopPlayingAnything does nothing,
     * and only the menu icon and the players are affected.
     */
    override fun onDestroy() {
        ttsHelper?.stopSpeak()
        ttsHelper?.dispose()
        ttsHelper = null

        stopPlayingAnything()

        super.onDestroy()
    }

    fun stopPlayingSpeech() {
        ttsHelper?.stopSpeak()
        // The icon is reset through the toolbar's menu, because there is no MenuItem at hand
        // outside the menu callbacks.
        toolbar?.menu?.findItem(R.id.listen_text)?.setIcon(R.drawable.ic_hearing_white_24dp)
    }

    fun stopPlayingAnything() {
        stopPlayingSpeech()
        audioPlayer?.onStop()
        youtubePlayer?.release()
    }

    var categoryAnimation = false
    /**
     * With no video id nothing happens. Otherwise the player is created in youtubeContainer only
     * after the 350 ms category fade-out has made the category GONE.
     */
    private fun setupYoutubePlayer() {
        if(persistedEntityWrapped?.post?.post_youtube_id.isNullOrEmpty()) {
            return
        }

        AnimationHelper.fadeOut(categoryContainer, 350,
            visible = {},
            invisible = {
                categoryContainer?.visibility = View.GONE
                youtubePlayer = YoutubePlayer(this@PostDetailActivity, R.id.youtubeFragment, youtubeContainer)
                youtubePlayer?.initialize(persistedEntityWrapped?.post?.post_youtube_id)
            }
        )
    }

    private fun setAudioController() {
        if(persistedEntityWrapped?.post?.post_radio_id.isNullOrEmpty()) {
            return
        }

        // The audio player is created only after the category fade-out, and playback starts as
        // soon as the track is prepared.
        AnimationHelper.fadeOut(categoryContainer, 350,
            visible = {},
            invisible = {
                categoryContainer?.visibility = View.GONE

                audioPlayer = AudioPlayer(this@PostDetailActivity, blogPostImage)
                audioPlayer?.initialize(AppConf.getGoogleDocUrl(persistedEntityWrapped?.post?.post_radio_id ?: ""))
            }
        )
    }

    /**
     * The download button appears only when the post has an ebook URL. Its dialog receives that
     * URL and the post title, with empty strings for missing values.
     */
    private fun setDownloadEbookVisibility() {
        if(persistedEntityWrapped?.post?.post_ebook_url.isNullOrEmpty()) {
            return
        }

        buttonDownload?.visibility = View.VISIBLE
        buttonDownload?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EbookFormDialog.instance(
                    ebookUrl = persistedEntityWrapped?.post?.post_ebook_url ?: "",
                    name = binding.blogTitle?.toString() ?: ""
                )
                    .show(fragmentManager, "dialog")
            }
        })
    }

    override fun onPause() {
        // A released player is skipped, so pausing never touches a player that onDestroy has
        // already released.
        youtubePlayer?.let { if (!it.released) it.pause() }
        super.onPause()
    }

    override fun onResume() {
        // The video resumes playing on every resume, as long as it has not been released.
        youtubePlayer?.let { if (!it.released) it.play() }
        super.onResume()
    }

}
