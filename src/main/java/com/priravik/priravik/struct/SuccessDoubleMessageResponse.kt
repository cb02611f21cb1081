package com.priravik.priravik.struct

/**
 * An answer with two messages: one for success and one for failure, plus what to do next
 * (actionType) and a link to open when the action failed.
 */
class SuccessDoubleMessageResponse(
    val success: Boolean = false,
    private val message: String? = null,
    private val errorMessage: String? = null,
    private val positive: Boolean? = null,
    private val actionType: SuccessActionType? = null,
    val type: String? = null,
    val uri: String? = null
) {
    fun getMessage() = if (success) message else errorMessage ?: message
    fun getErrorMessage() = errorMessage
    fun isPositive() = positive ?: success
    fun successActionType() = actionType
}
