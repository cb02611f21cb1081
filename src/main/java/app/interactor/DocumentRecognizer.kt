package app.interactor

import android.net.Uri
import app.model.RecognitionResult

interface DocumentRecognizer {
    /**
     * Suspending call. A check that is not asked for counts as passed.
     */
    suspend fun recognize(image: Uri, isFaceRequired: Boolean, text: List<String>): RecognitionResult
}
