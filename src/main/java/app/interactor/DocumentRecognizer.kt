package app.interactor

import android.net.Uri
import app.model.DocumentResult

interface DocumentRecognizer {
    /**
     * Suspending call. A null result means no document result was produced.
     */
    suspend fun recognize(image: Uri, isFaceRequired: Boolean, text: List<String>): DocumentResult?
}
