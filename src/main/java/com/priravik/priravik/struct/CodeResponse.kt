package com.priravik.priravik.struct

/** Answer to a code request: status "-2" or isBlocked mean no code was sent (message says why). */
class CodeResponse(
    val status: String? = null,
    val message: String? = null,
    val codeLength: Int? = null,
    val resendTimeout: Int? = null,
    val token: String? = null,
    val autoSend: Boolean? = null,
    val isBlocked: Boolean? = null,
    private val codeType: SendCodeType.CodeType? = null
) : JsonParcelable() {

    /** How this code was sent. */
    fun codeType() = codeType

    companion object {
        @JvmField val CREATOR = Creator(CodeResponse::class.java)
    }
}
