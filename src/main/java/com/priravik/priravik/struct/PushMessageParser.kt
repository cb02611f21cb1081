package com.priravik.priravik.struct

/** Finishes a message the app received: marks where it came from and gives it a uuid. */
object PushMessageParser {

    fun parse(message: PushMessage, source: PushMessage.Source): PushMessage = message.also {
        it.source = source
        it.ensureUuid()
    }

    /** A message over the WebSocket, shown as the given type (e.g. a dialog). */
    fun parse(message: PushMessage, type: PushMessage.Type): PushMessage = message.also {
        it.source = PushMessage.Source.Socket
        if (it.messageType == null) it.messageType = type.name
        it.ensureUuid()
    }
}
