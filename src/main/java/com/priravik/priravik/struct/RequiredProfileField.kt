package com.priravik.priravik.struct

/**
 * A profile field the server wants filled. requirement is "strict" (must be filled) or "need"
 * (asked for); scope is where: "everywhere" or "profile". value is what the user has in it.
 */
class RequiredProfileField(
    val type: Type? = null,
    val title: String? = null,
    val hint: String? = null,
    var value: String? = null,
    val requirement: String? = null,
    val scope: String? = null
) : JsonParcelable() {

    /** Where the field is asked for. */
    val field get() = scope

    val mode get() = requirement
    val validation get() = requirement

    /** A strict field must be filled. */
    val required get() = requirement == "strict"

    enum class Type { PHONE, NAME, SURNAME, PATRONYMIC, GENDER, BIRTH, EMAIL, IDENTITY_CARD }

    companion object {
        @JvmField val CREATOR = Creator(RequiredProfileField::class.java)
    }
}
