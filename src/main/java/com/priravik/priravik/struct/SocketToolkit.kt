package com.priravik.priravik.struct

/** Where and with which token the app opens its WebSocket (from the hello response). */
class SocketToolkit(
    val url: String? = null,
    val token: String? = null
)
