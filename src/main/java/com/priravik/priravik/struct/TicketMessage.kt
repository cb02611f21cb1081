package com.priravik.priravik.struct

/** A message of a ticket: its text, its date text, and its time (server clock, seconds). */
class TicketMessage(
    val text: String? = null,
    val date: String? = null,
    val timestamp: Long? = null
)
