package com.priravik.priravik.struct

/** A link of the menu (or one the server pushes): opened in the app's web view or outside. */
data class LinkItem(
    @JvmField val url: String? = null,
    val title: String? = null,
    val key: String? = null,
    val openInApp: Boolean = false,
    private val type: String? = null
) {
    fun getUrl() = url
    fun getType() = type

    /** The type, as the analytics call it. */
    fun f() = type
}
