package com.priravik.push.google

import com.google.firebase.messaging.RemoteMessage
import events.EventTracker

class PushService : MessagingServiceBase() {
    lateinit var pushHandler: EventTracker

    override fun onMessageReceived(message: RemoteMessage) {
        val map = message.data
        // Only the data payload is forwarded; the notification part of the message is not read
        // here.
        pushHandler.recordWithParams(this, map)
    }

    override fun onNewToken(token: String) {
        pushHandler.trackToken(token)
    }
}
