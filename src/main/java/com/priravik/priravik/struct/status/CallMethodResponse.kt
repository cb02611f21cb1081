package com.priravik.priravik.struct.status

/** One way to call a contact: a number to dial directly, or a message (and a link) instead. */
class CallMethodResponse(
    val type: String? = null,
    val number: String = "",
    val isDirect: Boolean = false,
    val message: String? = null,
    val uri: String? = null,
    val eventName: String? = null
)
