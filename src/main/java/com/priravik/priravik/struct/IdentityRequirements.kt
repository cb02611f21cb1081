package com.priravik.priravik.struct

import com.google.gson.annotations.SerializedName

/**
 * Whether the user must confirm who they are before going on (at login, before an order, when
 * binding a card), and by what: a CPF number and/or a bank card.
 */
class IdentityRequirements(
    val required: Boolean = false,
    val cardAvailable: Boolean? = null,
    val cpfAvailable: Boolean? = null,
    val cpfSkippable: Boolean? = null
) : JsonParcelable() {

    val isRequired get() = required
    val confirmationRequired get() = required
    val confirmIdentity get() = required
    val cpfOptional get() = cpfSkippable

    /** Whether the CPF step may be skipped (analytics name b). */
    fun b() = cpfSkippable

    /** Where the requirements are asked for. */
    enum class IdentityPlace {
        @SerializedName("login") LOGIN,
        @SerializedName("card") CARD,
        @SerializedName("card_binding") CARD_BINDING
    }

    companion object {
        @JvmField val CREATOR = Creator(IdentityRequirements::class.java)
    }
}
