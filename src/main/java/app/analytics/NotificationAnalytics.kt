/*
 * Declares callbacks for when a push message is received or shown, and for button presses on it.
 */
package app.analytics

import com.priravik.priravik.struct.DialogButton
import com.priravik.priravik.struct.PushMessage

interface NotificationAnalytics {
    fun trackNotificationReceived(msg: PushMessage)
    fun trackNotificationShown(msg: PushMessage)
    fun trackNotificationButton(msg: PushMessage, button: DialogButton?)
}
