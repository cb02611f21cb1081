package com.priravik.priravik.struct

/** A message of a ticket; timestamp is the server's time in seconds. */
class TicketMessage(
    val text: String? = null,
    val date: String? = null,
    val timestamp: Long? = null
)
