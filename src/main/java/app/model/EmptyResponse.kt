package app.model

/** An answer with no data: a message, or a page to open (in the app's web view or outside). */
class EmptyResponse(
    val message: String? = null,
    val url: String? = null,
    val openInWebView: Boolean? = null,
    val postParams: String? = null
)
