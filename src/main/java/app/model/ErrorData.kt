package app.model

/** A notice for a feature (e.g. the wallet): its code, picture and text. */
class ErrorData(
    val code: String? = null,
    val imageUrl: String? = null,
    val text: String? = null
)
