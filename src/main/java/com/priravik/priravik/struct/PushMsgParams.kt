package com.priravik.priravik.struct

/**
 * How a pushed message is shown: as a notification (notificationMode), a dialog (showType) with a
 * custom header or HTML content, for how long (ttl, s), whether it goes to the inbox, and whether
 * its receipt is reported back (ack 1).
 */
class PushMsgParams(
    val id: String? = null,
    private val type: Int? = null,
    val hosts: ArrayList<String>? = null,
    val ack: Int? = null,
    val receiptMode: Int? = null,
    val showType: Int? = null,
    val notificationMode: Int? = null,
    val ttl: Int? = null,
    val minimizeTimeout: Int? = null,
    private val inbox: Int? = null,
    val customHeader: CustomHeader? = null,
    val htmlContent: HtmlContent? = null,
    val buttons: List<DialogButton>? = null
) {
    fun showType() = showType
    fun ttl() = ttl
    fun minimizeTimeout() = minimizeTimeout
    fun inbox() = inbox
    fun customHeader() = customHeader
    fun getType() = type

    /** A dialog's header: text on a colour, or a picture (image, else icon). */
    class CustomHeader(
        val text: String? = null,
        val image: String? = null,
        val icon: String? = null,
        val color: String? = null
    ) : JsonParcelable() {
        fun image() = image
        fun icon() = icon

        companion object {
            @JvmField val CREATOR = Creator(CustomHeader::class.java)
        }
    }

    /** A dialog's body as HTML, or a page to load. */
    class HtmlContent(
        val html: String? = null,
        val url: String? = null
    ) : JsonParcelable() {
        companion object {
            @JvmField val CREATOR = Creator(HtmlContent::class.java)
        }
    }
}
