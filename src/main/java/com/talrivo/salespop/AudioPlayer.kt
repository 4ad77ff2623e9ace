/*
 * Streams one audio track through a MediaPlayer and exposes it as a MediaPlayerControl so that a
 * MediaController widget can drive it. initialize creates the player and starts asynchronous
 * preparation. onPrepared then starts playback, attaches the controller to the anchor view and
 * shows it. onStop hides the controller and frees the player. The player field is null before
 * initialize and after onStop, so the control methods fall back to -1, false or doing nothing
 * during those times.
 */
package com.talrivo.salespop

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnPreparedListener
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.MediaController
import android.widget.MediaController.MediaPlayerControl

import java.io.IOException

class AudioPlayer(val context: Context?, val anchorView: View?) :
    OnPreparedListener, MediaPlayerControl, OnErrorListener {
    private var mediaController: MediaController? = null
    private val TAG = "AudioPlayer"
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Handler() binds to the looper of the constructing thread, so this object has to be created
     * on a thread that has one.
     */
    private val handler = Handler()

    fun initialize(trackPath: String?) {
        // A null or empty path leaves both the player and the controller null, so later calls have
        // no effect.
        if (trackPath == null||trackPath.isEmpty()) return
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setOnPreparedListener(this)
        mediaPlayer?.setOnErrorListener(this)
        mediaController = MediaController(context)
        try {
            mediaPlayer?.setDataSource(trackPath)
            // prepareAsync returns at once and playback begins in onPrepared; an IOException from
            // setDataSource is only logged, and the player is left unprepared.
            mediaPlayer?.prepareAsync()
        } catch (e: IOException) {
            Log.e(TAG, "Could not open file " + trackPath + " for playback.", e)
        }
    }

    fun onStop() {
        mediaController?.hide()
        try {
            mediaPlayer?.reset()
            mediaPlayer?.stop()
        } catch (e: Exception) {
            Log.e(TAG, "mediaplayer excetion is null")
        }
        // Runs even if the calls above threw. Clearing the field afterwards makes the control
        // methods return their defaults.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // A timeout of 0 keeps the controller visible until hide is called. Returning false leaves
        // the touch event unconsumed.
        mediaController?.show(0)
        return false
    }

    override fun start() {
        mediaPlayer?.start()
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun getDuration(): Int {
        Log.d("rrr", "getDuration: " + (mediaPlayer?.duration ?: -1))
        return mediaPlayer?.duration ?: -1
    }

    override fun getCurrentPosition(): Int {
        return try {
            Log.d("rrr", "getCurrentPosition: " + (mediaPlayer?.currentPosition ?: -1))
            mediaPlayer?.currentPosition ?: -1
        } catch (e: Exception) {
            mediaPlayer?.reset()
            mediaPlayer?.currentPosition ?: -1
        }
    }

    override fun seekTo(pos: Int) {
        mediaPlayer?.seekTo(pos)
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying ?: false
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    fun hide() {
        mediaController?.hide()
    }

    fun show() {
        mediaController?.show(0)
    }

    // Implement OnPreparedListener
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        Log.d(TAG, "onPrepared")
        // Playback can only start once the track is prepared.
        start()
        mediaController?.setMediaPlayer(this)
        mediaController?.setAnchorView(anchorView)
        anchorView?.setOnTouchListener { _, event -> onTouchEvent(event) }
        // Posting defers showing the controller until the current work on the handler's thread
        // finishes.
        handler.post {
            mediaController?.isEnabled = true
            mediaController?.show(0)
        }
    }

    override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning false reports the error as not handled.
        return false
    }

}
