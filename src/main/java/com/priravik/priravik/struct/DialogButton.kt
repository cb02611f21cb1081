package com.priravik.priravik.struct

/** A button of a pushed dialog: its label, the link it opens and the code reported back. */
class DialogButton(
    val text: String? = null,
    val url: String? = null,
    val uuid: String? = null,
    private val code: String? = null
) : JsonParcelable() {
    fun code() = code

    companion object {
        @JvmField val CREATOR = Creator(DialogButton::class.java)
    }
}
