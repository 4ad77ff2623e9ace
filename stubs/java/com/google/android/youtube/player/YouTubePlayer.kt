/*
 * Plain stand-in for the YouTube Android Player API, which no registry serves: the members that
 * SalesPop calls. It plays nothing; it keeps the cued video and the playing state.
 */
package com.google.android.youtube.player

interface YouTubePlayer {
    val isPlaying: Boolean
    fun cueVideo(videoId: String)
    fun play()
    fun pause()
    fun release()
    fun setPlaybackEventListener(listener: PlaybackEventListener?)
    fun setFullscreen(fullscreen: Boolean)
    fun setShowFullscreenButton(show: Boolean)

    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, restored: Boolean)
        fun onInitializationFailure(provider: Provider, result: YouTubeInitializationResult)
    }

    interface PlaybackEventListener {
        fun onPlaying()
        fun onPaused()
        fun onStopped()
        fun onBuffering(isBuffering: Boolean)
        fun onSeekTo(newPositionMillis: Int)
    }
}
