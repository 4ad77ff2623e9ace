/*
 * Speaks text through Android's TextToSpeech engine and tracks progress so that a long text can be
 * paused and resumed. The engine is created lazily on first use, which starts its init. onInit
 * then sets the voice and speaks the text that speakText last stored. Long texts are split into
 * pieces, and each piece stays in playingMap until its onDone arrives. onSpeechDone fires once
 * that map is empty.
 */
package com.talrivo.salespop.utils

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.talrivo.salespop.R
import java.util.Collections
import java.util.Locale

class TextToSpeechHelper(val context: Context) : UtteranceProgressListener(), TextToSpeech.OnInitListener {
    private val tts: TextToSpeech by lazy {
        TextToSpeech(context, this)
    }

    private val activity: AppCompatActivity? by lazy {
        CommonUtils.getActivityFromContext(context)
    }

    private val decorView: View? by lazy {
        activity?.window?.decorView
    }

    private var textToSpeak = ""

    /**
     * Insertion-ordered so that resumeSpeakText replays the remaining pieces in their original
     * order.
     */
    private val playingMap: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())

    val isSpeaking: Boolean
        get() = tts.isSpeaking

    var onSpeechDone: () -> Unit = {}

    var speechState: SpeechState = SpeechState.NotStarted

    override fun onInit(status: Int) {
        when (status) {
            TextToSpeech.LANG_NOT_SUPPORTED,
            TextToSpeech.LANG_MISSING_DATA -> {
                decorView?.apply {
                    Snackbar.make(this, R.string.lng_text_to_speech_not_supported, Snackbar.LENGTH_SHORT).show()
                }
            }

            TextToSpeech.SUCCESS -> {
                tts.language = Locale.US
                tts.setPitch(1F)
                tts.setSpeechRate(0.9F)
                tts.setOnUtteranceProgressListener(this)

                // Speaks whatever speakText stored before the engine was ready. speakText sets
                // textToSpeak before it first touches tts, so this call sees the text.
                speakText(textToSpeak)
            }

            else -> {
                decorView?.apply {
                    Snackbar.make(this, R.string.lng_general_error, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun queuedSpeak() {
        // Example: "Hi. Bye!" splits into "Hi", " Bye" and a trailing empty piece, keyed "0", "1"
        // and "2". chunked(1) followed by joinToString leaves each piece as it is. Each piece goes
        // into playingMap before it is queued, so its onDone can find it.
        val sentences: List<String> = textToSpeak.split('.', '!', '?', ':')
        for ((index, value) in sentences.chunked(1).withIndex()) {
            val sentence = value.joinToString(" ")
            playingMap[index.toString()] = sentence
            speakNow(sentence, index.toString())
        }
    }

    private fun speakNow(text: String, uniqueId: String = "") {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, uniqueId)
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null)
        }
    }

    fun speakText(text: String) {
        textToSpeak = text
        // Pieces from an earlier text, long or short, must not be waited for or replayed by
        // resumeSpeakText.
        playingMap.clear()

        if (textToSpeak.length > 1000) {
            queuedSpeak()
        } else {
            speakNow(text)
        }
    }

    fun resumeSpeakText() {
        // Locks the synchronized map during iteration, as the wrapper requires, so onDone cannot
        // change it mid-loop.
        synchronized(playingMap) {
            for ((uniqueId, text) in playingMap) {
                speakNow(text, uniqueId)
            }
        }
    }

    override fun onDone(utteranceId: String?) {
        // While paused, finished ids are kept so that resumeSpeakText replays them. A text of 1000
        // characters or fewer never gets an entry, so its first onDone reports Done.
        if (speechState != SpeechState.Paused)
            playingMap.remove(utteranceId)

        if (playingMap.isEmpty()) {
            speechState = SpeechState.Done
            onSpeechDone()
        }
    }

    override fun onError(utteranceId: String?) {}

    override fun onStart(utteranceId: String?) {
        speechState = SpeechState.Started
    }

    fun stopSpeak() {
        tts.stop()
        speechState = SpeechState.Stopped
    }

    /**
     * Stops the engine in the same way as stopSpeak. Only the Paused state differs, and that state
     * makes onDone keep pieces for resumeSpeakText.
     */
    fun pauseSpeak() {
        tts.stop()
        speechState = SpeechState.Paused
    }

    fun dispose() {
        tts.shutdown()
    }

    enum class SpeechState {
        NotStarted, Started, Stopped, Paused, Done
    }
}
