package com.priravik.priravik.struct

/** The name the interactors use for a WebSocket frame. */
typealias Contract = SocketContract
