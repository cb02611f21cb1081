package com.priravik.priravik.struct

/** The common answer of an action: whether it worked, and a message to show. */
class SuccessMessageResponse(
    val success: Boolean = true,
    @JvmField val message: String? = null,
    val iconUrl: String? = null,
    val error: Error? = null
) {
    /** What went wrong, when the action was refused. */
    class Error(val message: String? = null)

    fun isSuccess() = success
    fun getMessage() = message
    fun message() = message
}
