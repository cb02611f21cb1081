package notifications

import android.app.PendingIntent

/** A button on a notification: its icon, its label and what a tap sends. */
data class NotificationAction(val icon: Int, val title: String, val pendingIntent: PendingIntent?)
