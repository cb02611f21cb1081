package com.priravik.priravik.struct

/** A chat message of a trip; authorType > 0 is the user's, unread > 0 not read yet. */
class Message(
    val text: String? = null,
    val name: String? = null,
    val date: String? = null,
    val authorType: Int? = null,
    val unread: Int? = null
)
