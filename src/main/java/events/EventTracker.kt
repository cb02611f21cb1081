package events

import android.content.Context

/** Takes what the push service receives: each message's data and each new push token. */
interface EventTracker {
    fun onNewMessage(context: Context, message: Map<String, String>)
    fun onNewToken(token: String)
}
