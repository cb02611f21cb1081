package com.priravik.priravik.struct

/** A name field of a form: its value, whether it is shown, and whether it must be filled. */
data class FormField(
    val value: String = "",
    val visible: Boolean = true,
    val required: Boolean = false
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(FormField::class.java)
    }
}
