package com.priravik.priravik.struct

import com.google.gson.annotations.SerializedName

/** A way the login code can be sent; the code screen offers the enabled ones in turn. */
class SendCodeType(
    @JvmField val codeType: CodeType? = null,
    val title: String? = null,
    val isEnabled: Boolean? = null
) : JsonParcelable() {

    fun codeType() = codeType

    /** value is the name the server uses. */
    enum class CodeType(val value: String) {
        @SerializedName("sms") Sms("sms"),
        @SerializedName("call") Call("call"),
        @SerializedName("firebase") Firebase("firebase")
    }

    companion object {
        @JvmField val CREATOR = Creator(SendCodeType::class.java)
    }
}
