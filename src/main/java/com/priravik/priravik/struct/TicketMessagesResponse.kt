package com.priravik.priravik.struct

/** A ticket's messages and what the user may do next (rate, comment). */
class TicketMessagesResponse(
    val success: Boolean = false,
    val message: String? = null,
    val ticketId: Long? = null,
    val messages: List<TicketMessage>? = null,
    val flags: Flags? = null,
    val footer: Footer? = null
) {
    class Flags(
        val canRating: Boolean? = null,
        val canComment: Boolean? = null
    )

    class Footer(
        val title: String? = null,
        val text: String? = null
    )
}
