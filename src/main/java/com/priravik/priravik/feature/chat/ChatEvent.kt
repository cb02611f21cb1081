package com.priravik.priravik.feature.chat

/** The outcome of sending a chat message: reset (sending), sent, or an error with the server's message. */
sealed class ChatEvent {
    object ChatEventReset : ChatEvent()
    object ChatEventSent : ChatEvent()
    class ChatEventError(val message: String?) : ChatEvent()
}
