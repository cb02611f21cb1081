package app.data

import com.priravik.priravik.struct.PushMessage

/** The notifications (push messages kept for the notifications screen); each write reports success. */
interface NotificationsRepository {
    suspend fun getNotifications(): List<PushMessage>
    /** Stores a notification not stored yet. */
    suspend fun insertNotification(notification: PushMessage?): Boolean
    /** Stores the notification, replacing the stored one with its uuid. */
    suspend fun updateNotification(notification: PushMessage?): Boolean
    suspend fun removeNotification(uuid: String): Boolean
}
