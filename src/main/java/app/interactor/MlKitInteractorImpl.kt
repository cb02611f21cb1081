/*
 * Checks an image file for a face and for required text with ML Kit. recognize runs the face check
 * only when isFaceRequired is set, and the text check only when the text list is non-empty. A
 * skipped check counts as passed, and it reports both flags plus their conjunction. Each check
 * wraps a detector task in suspendCoroutine. The listener classes resume it, and
 * TextCompleteListener calls back into containsAllChecks.
 */
package app.interactor

import android.content.Context
import android.net.Uri
import app.model.RecognitionResult
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.coroutines.suspendCoroutine

class MlKitInteractorImpl(private val context: Context) : DocumentRecognizer {

    /**
     * Accurate mode is chosen over fast, so detection is slower but more precise.
     */
    private val faceDetectorOptions = FaceDetectorOptions.Builder()
        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
        .build()

    private val faceDetector = FaceDetection.getClient(faceDetectorOptions)
    private val textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    override suspend fun recognize(image: Uri, isFaceRequired: Boolean, text: List<String>): RecognitionResult {
        // The checks run one after another, face first, and each decodes the image again from the
        // Uri.
        val face = if (isFaceRequired) hasFace(image) else true
        val textFound = if (text.isEmpty()) true else hasText(image, text)
        // For example, no face required plus text found gives (true, true, true).
        return RecognitionResult(face, textFound, (face && textFound))
    }

    suspend fun hasFace(image: Uri): Boolean = suspendCoroutine { continuation ->
        val inputImage = InputImage.fromFilePath(context, image)
        faceDetector.process(inputImage).addOnCompleteListener(FaceCompleteListener(continuation))
    }

    suspend fun hasText(image: Uri, text: List<String>): Boolean {
        // Unlike recognize, an empty list fails here; recognize never calls this with an
        // empty list.
        if (text.isEmpty()) return false
        return suspendCoroutine { continuation ->
            val inputImage = InputImage.fromFilePath(context, image)
            textRecognizer.process(inputImage)
                .addOnCompleteListener(
                    TextCompleteListener(
                        checks = text,
                        continuation = continuation,
                        interactor = this
                    )
                )

        }
    }

    /**
     * Matches one comma-separated group: every piece must occur in the text, ignoring case. For
     * "Passport of Ruritania", "passport,ruritania" gives true and "passport,visa" gives false.
     * Pieces are not trimmed, so " visa" must match with its space, and an empty piece always
     * matches.
     */
    internal fun containsAllChecks(text: String, checks: String): Boolean {
        checks.split(',').forEach {
            if (text.contains(it, ignoreCase = true).not()) {
                return false
            }
        }
        return true
    }
}
