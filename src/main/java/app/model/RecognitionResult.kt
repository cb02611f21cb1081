package app.model

/** What the document check found on a photo: a face, the expected text, and both together. */
class RecognitionResult(
    val face: Boolean,
    val text: Boolean,
    val isValid: Boolean
)
