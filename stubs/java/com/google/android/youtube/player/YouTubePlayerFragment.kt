/*
 * Plain stand-in for the YouTube Android Player API's fragment (see YouTubePlayer.kt): a dark box
 * that names the cued video and whether it plays.
 */
package com.google.android.youtube.player

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class YouTubePlayerFragment : Fragment(), YouTubePlayer.Provider {
    private var label: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            label = this
        }

    /**
     * Reports success at once with a fresh player, ignoring the key; the real fragment initializes
     * through the YouTube service and may report failure.
     */
    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, StandInPlayer(), false)
    }

    private inner class StandInPlayer : YouTubePlayer {
        private var videoId: String? = null
        private var listener: YouTubePlayer.PlaybackEventListener? = null
        override var isPlaying = false

        override fun cueVideo(videoId: String) {
            this.videoId = videoId
            show()
        }

        override fun play() {
            if (videoId == null) return
            isPlaying = true
            listener?.onPlaying()
            show()
        }

        override fun pause() {
            if (!isPlaying) return
            isPlaying = false
            listener?.onPaused()
            show()
        }

        override fun release() {
            isPlaying = false
            videoId = null
            show()
        }

        override fun setPlaybackEventListener(listener: YouTubePlayer.PlaybackEventListener?) {
            this.listener = listener
        }

        /**
         * Ignored here; the real player enters or leaves fullscreen.
         */
        override fun setFullscreen(fullscreen: Boolean) {}

        override fun setShowFullscreenButton(show: Boolean) {}

        private fun show() {
            label?.text = videoId?.let { "YouTube $it" + if (isPlaying) " ▶" else "" } ?: ""
        }
    }
}
