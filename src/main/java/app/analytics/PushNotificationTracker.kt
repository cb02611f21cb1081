/*
 * Logs push notification events: a receipt event at most once per message id for the tracker's
 * lifetime, and a click event when an intent carries a message. Seen ids are kept only in an
 * in-memory set, so a new instance logs a repeated message again.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.content.Intent
import app.extensions.toParamValue
import com.priravik.priravik.struct.PushMessage

class PushNotificationTracker(private val analytics: AnalyticsTracker) : PushTracker {

    /**
     * Grows with every distinct id and is never cleared.
     */
    private val seenMessageIds = mutableSetOf<String>()

    override fun onPushReceived(message: PushMessage?) {
        val id = message?.id ?: ""

        // Messages with a null or empty id are never logged on receipt.
        if (id.isNotEmpty() && !seenMessageIds.contains(id)) {
            seenMessageIds.add(id)

            // Int.MAX_VALUE marks a missing parameter, which is then sent as an empty string.
            val showtype = message?.params?.showType ?: Int.MAX_VALUE
            val nm = message?.params?.notificationMode ?: Int.MAX_VALUE
            val ttl = message?.params?.ttl ?: Int.MAX_VALUE
            val customHeader = message?.params?.customHeader?.text
            val customHeaderImage = message?.params?.customHeader?.image
            // img is "1" when the custom header has non-empty text or a non-empty image, and empty
            // otherwise.
            val img = !customHeader.isNullOrEmpty() || !customHeaderImage.isNullOrEmpty()

            analytics.logEventWithParams(
                "wUniversalPush",
                mapOf(
                    "id" to id,
                    "message_type" to (message?.messageType ?: ""),
                    "showtype" to if (showtype != Int.MAX_VALUE) showtype.toString() else "",
                    "nm" to if (nm != Int.MAX_VALUE) nm.toString() else "",
                    "ttl" to if (ttl != Int.MAX_VALUE) ttl.toString() else "",
                    "img" to if (img) "1" else ""
                )
            )
        }
    }

    override fun onPushClicked(intent: Intent?) {
        // Intents without this extra, and null intents, log nothing.
        val message = intent?.getParcelableExtra<PushMessage>("extraNotificationClick")
        if (message != null) {
            analytics.logEventWithParams(
                "cUniversalPush",
                mapOf(
                    "id" to (message.id?.takeIf { it.isNotEmpty() } ?: "0"),
                    "message_type" to message.messageType.toParamValue()
                )
            )
        }
    }
}
