/*
 * Logs three stages of a push message's life: when it is received, when it is shown, and when a
 * button is pressed. Each stage builds its parameters in a LinkedHashMap so they keep their
 * insertion order. Each one also includes the message id, its code and its channel name.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.priravik.struct.DialogButton
import com.priravik.priravik.struct.PushMessage

class NotificationAnalyticsImpl(private val analytics: AnalyticsTracker) : NotificationAnalytics {

    override fun trackNotificationReceived(msg: PushMessage) {
        // A message without params or without an inbox value is reported as inbox "0".
        val inbox = msg.params()?.inbox()?.toString() ?: "0"
        analytics.logEventWithParams("sNotification", AnalyticsParams.addParams(LinkedHashMap(),
                "id" to msg.id(),
                "code" to msg.code(),
                "channel" to msg.channel().name,
                "inbox" to inbox
        ))
    }

    override fun trackNotificationShown(msg: PushMessage) {
        val params = msg.params()
        // A missing value falls back to Int.MAX_VALUE, which the logs show as "2147483647".
        val showType = params?.showType() ?: Int.MAX_VALUE
        // True when either the image or the icon is non-empty. With no params or no custom header,
        // both checks see null, so the result is false.
        val withImage = !(params?.customHeader()?.image().isNullOrEmpty() && params?.customHeader()?.icon().isNullOrEmpty())
        val minimizeTimeout = params?.minimizeTimeout() ?: Int.MAX_VALUE
        val popupTimeout = params?.ttl() ?: Int.MAX_VALUE
        analytics.logEventWithParams("wNotification", AnalyticsParams.addParams(LinkedHashMap(),
                "id" to msg.id(),
                "code" to msg.code(),
                "img" to withImage.toString(),
                "nm" to minimizeTimeout.toString(),
                "showtype" to showType.toString(),
                "ttl" to popupTimeout.toString(),
                "channel" to msg.channel().name
        ))
    }

    override fun trackNotificationButton(msg: PushMessage, button: DialogButton?) {
        val mtName = msg.channel().name
        analytics.logEventWithParams("bNotification", AnalyticsParams.addParams(LinkedHashMap(),
                "button" to button?.code(),
                "id" to msg.id(),
                "code" to msg.code(),
                "channel" to mtName
        ))
    }
}
