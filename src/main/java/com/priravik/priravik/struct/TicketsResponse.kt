/*
 * The support tickets the server returned; the list may be null.
 */
package com.priravik.priravik.struct

class TicketsResponse(
    val tickets: List<Ticket>? = null
)
