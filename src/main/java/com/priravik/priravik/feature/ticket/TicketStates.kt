package com.priravik.priravik.feature.ticket

import com.priravik.priravik.struct.TicketMessage

/** The ticket's messages, and whether (and with what prompt) the answer can be rated. */
data class TicketMessagesState(val messages: List<TicketMessage>, val canRating: Boolean, val ratingText: String?)

/** The footer under the messages: its title and text, and what the rider can do there. */
data class TicketFooterData(
    val title: String?,
    val text: String?,
    val canComment: Boolean,
    val ratingAllowed: Boolean,
    val closed: Boolean
)
