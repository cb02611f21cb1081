/*
 * init stores the listener, language and prompt, and startListening uses them. startListening
 * checks availability, creates the platform recognizer on first use and reuses it, then sends a
 * free-form recognition intent that asks for one result. ResultListener passes only the first
 * non-blank result to the listener and ignores every other event, errors included. destroy
 * releases the recognizer and drops the listener. A later startListening then builds a new
 * recognizer, but its results reach no one until init runs again.
 */
package speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer as AndroidSpeechRecognizer

/**
 * Voice input for the address search: listens once per [startListening] and hands the best
 * recognized text to the [Listener]. Works where the device has a recognition service.
 */
class SpeechRecognizer {

    interface Listener {
        fun onResult(value: String)
    }

    private var recognizer: AndroidSpeechRecognizer? = null
    private var listener: Listener? = null
    private var language: String? = null
    private var prompt: String? = null

    fun init(context: Context, listener: Listener, language: String, prompt: String) {
        this.listener = listener
        this.language = language
        this.prompt = prompt
    }

    /**
     * A check that throws counts as unavailable, so startListening then fails its check.
     */
    fun isAvailable(context: Context): Boolean =
        runCatching { AndroidSpeechRecognizer.isRecognitionAvailable(context) }.getOrDefault(false)

    /** Starts listening; throws when the device cannot recognize speech. */
    fun startListening(context: Context) {
        check(isAvailable(context)) { "Speech recognition is not available" }
        // The result listener is attached only when the recognizer is created, not on each start.
        val current = recognizer ?: AndroidSpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(ResultListener())
            recognizer = it
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            .putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        current.startListening(intent)
    }

    fun destroy() {
        recognizer?.destroy()
        recognizer = null
        listener = null
    }

    private inner class ResultListener : RecognitionListener {
        override fun onResults(results: Bundle?) {
            // Only the first entry is used; a null bundle, a missing list or an empty list gives
            // null, so nothing is reported.
            val value = results?.getStringArrayList(AndroidSpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (!value.isNullOrBlank()) listener?.onResult(value)
        }

        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onError(error: Int) {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }
}
