/*
 * Whether sending worked, a message to show, and the ticket's id.
 */
package com.priravik.priravik.struct

class SendTicketResponse(
    val success: Boolean = false,
    val message: String? = null,
    val ticketId: Long? = null
)
