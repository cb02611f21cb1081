package com.priravik.priravik.struct

/** A name field of a form: its value, whether it must be filled, and whether it is shown. */
data class FormField(
    val value: String = "",
    val required: Boolean = false,
    val visible: Boolean = true
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = Creator(FormField::class.java)
    }
}
