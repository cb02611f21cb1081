package com.priravik.priravik.struct

/** Anything that goes over the WebSocket carries a guid. */
interface SocketMessage {
    val guid: String?
}
