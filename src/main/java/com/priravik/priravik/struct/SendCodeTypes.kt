package com.priravik.priravik.struct

/** The ways a login code can be sent to this user. */
class SendCodeTypes(
    val types: List<SendCodeType>? = null
)
