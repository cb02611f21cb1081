package com.priravik.priravik.struct

/**
 * A premium offer: picture, title and HTML text, and what to share. The one-letter functions are
 * the names the screens and analytics call.
 */
class SharePromoResponseEx(
    val id: Long? = null,
    private val title: String? = null,
    private val image: String? = null,
    val code: String? = null,
    val html: String? = null,
    val actionTitle: String? = null,
    val share: Share? = null
) : JsonParcelable() {
    fun getTitle() = title
    fun getImage() = image
    fun b() = code
    fun c() = html
    fun d() = id
    fun e() = actionTitle
    fun f() = image
    fun j() = share

    /** What the share button says (b) and shares (c). */
    class Share(
        val label: String? = null,
        val text: String? = null
    ) {
        fun b() = label
        fun c() = text
    }

    companion object {
        @JvmField val CREATOR = Creator(SharePromoResponseEx::class.java)
    }
}
