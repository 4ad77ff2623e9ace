/*
 * Hosts a YouTube player fragment inside an activity and forwards play, pause, stop and release to
 * the player that the fragment supplies. initialize stores the URL, lets the screen rotate with
 * the sensor, shows the optional container and asks the fragment to initialise. The player exists
 * only after onInitializationSuccess, so control calls made before that do nothing. released is
 * set to true by release and reset to false by play, pause and a new cue.
 */
package com.talrivo.salespop

import android.app.Activity
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment
import com.talrivo.salespop.utils.log

class YoutubePlayer(activity: Activity, fragmentId: Int) :
    YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {


    val activity = activity
    val fragmentId = fragmentId
    var youTubePlayer: YouTubePlayer? = null
    var youtubeContainer: View? = null
    var youtubeFragment: YouTubePlayerFragment? = null
    var url: String? = null
    var released = false

    /**
     * Adds the container view that initialize makes visible; with the primary constructor the
     * container stays null.
     */
    constructor(activity: Activity, fragmentId: Int, parentContainer: View) : this(activity, fragmentId) {
        this.youtubeContainer = parentContainer
    }

    fun initialize(url: String?) {
        this.url = url
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        youtubeContainer?.visibility = View.VISIBLE
        // The safe cast yields null when the id does not name a YouTubePlayerFragment, and then
        // initialization never starts.
        youtubeFragment = activity.fragmentManager.findFragmentById(fragmentId) as? YouTubePlayerFragment
        youtubeFragment?.initialize("YOUR_YOUTUBE_API_KEY", this)

    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        youTubePlayer: YouTubePlayer,
        restored: Boolean
    ) {
        this.youTubePlayer = youTubePlayer
        url?.let {
            var isValid = false
            try {
                // When restored is true, isValid stays false and nothing is cued, so the restored
                // player state is kept.
                if (!restored)
                    isValid = Uri.parse(it) != null

            } catch (e: Exception) {
                log(e)
            }
            val newUrl = if (isValid) it else null

            newUrl?.let {
                // cueVideo loads the video without starting it, so play must be called to begin
                // playback.
                youTubePlayer.cueVideo(it)
                released = false
            }


        }
        youTubePlayer.setPlaybackEventListener(this)
        youTubePlayer.setFullscreen(false)
        youTubePlayer.setShowFullscreenButton(false)
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, error: YouTubeInitializationResult) {
        if (error.isUserRecoverableError) {
            // Errors the user can fix get the library's dialog with request code 1, and all other
            // errors are only logged.
            error.getErrorDialog(activity, 1).show()
        } else
            log(activity, error.toString(), Exception())
    }

    override fun onPlaying() {

    }

    override fun onBuffering(isBuffering: Boolean) {}

    override fun onSeekTo(newPositionMillis: Int) {}

    override fun onPaused() {

    }

    override fun onStopped() {

    }

    fun pause() {
        released = false
        youTubePlayer?.pause()
    }

    fun play() {
        released = false
        youTubePlayer?.play()
    }

    fun stop() {

        youTubePlayer?.apply {
            // Acts only while the video is playing; a player that is already paused is neither
            // paused nor released here.
            if (isPlaying) {
                pause()
                this@YoutubePlayer.release()
            }
        }
    }

    fun release() {
        youTubePlayer?.release()
        released = true
    }
}
