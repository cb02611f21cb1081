package utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.priravik.base.R
import com.priravik.priravik.struct.status.Plate
import notifications.NotificationAction
import ui.controls.PlateBitmapUtils

/** Builds the trip notifications: status, car and plate, where a tap goes, buttons, sound. */
object NotificationBuilder {

    /**
     * [title] and [text] are the status; [carInfo] and the plate's number make a second line. With
     * [plateImage] (the plate's picture) the plate is drawn on it and shown as the large icon,
     * else [largeIcon]. [alert] false alerts only the first time the notification is posted.
     * Channels other than "0" pop up (high priority).
     */
    @JvmStatic
    fun build(
        context: Context,
        alert: Boolean,
        title: String,
        text: String,
        carInfo: String?,
        plate: Plate?,
        plateImage: Bitmap?,
        largeIcon: Bitmap?,
        subText: String?,
        contentIntent: PendingIntent?,
        fullScreenIntent: PendingIntent?,
        deleteIntent: PendingIntent?,
        actions: List<NotificationAction>,
        channelId: String,
        sound: Uri?,
        autoCancel: Boolean?,
        category: String?,
        ongoing: Boolean,
        timeoutMs: Long?,
        vibration: LongArray?
    ): Notification? {
        val carLine = listOfNotNull(carInfo, plate?.number).filter { it.isNotEmpty() }.joinToString(" ")
        val plateBitmap = if (plate != null && plateImage != null) PlateBitmapUtils.createPlateBitmap(context, plateImage, plate) else null
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(if (text.isEmpty()) carLine else text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(listOf(text, carLine).filter { it.isNotEmpty() }.joinToString("\n")))
            .setLargeIcon(plateBitmap ?: largeIcon)
            .setSubText(subText)
            .setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent)
            .setOnlyAlertOnce(!alert)
            .setOngoing(ongoing)
            .setCategory(category)
            .setPriority(if (channelId == "0") NotificationCompat.PRIORITY_DEFAULT else NotificationCompat.PRIORITY_HIGH)
        fullScreenIntent?.let { builder.setFullScreenIntent(it, true) }
        actions.forEach { builder.addAction(it.icon, it.title, it.pendingIntent) }
        sound?.let { builder.setSound(it) }
        autoCancel?.let { builder.setAutoCancel(it) }
        timeoutMs?.let { builder.setTimeoutAfter(it) }
        vibration?.let { builder.setVibrate(it) }
        return builder.build()
    }

    /** Whether the app's notification [id] is on screen. */
    @JvmStatic
    fun isNotificationShown(context: Context, id: Int): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
        return manager.activeNotifications.any { it.id == id }
    }
}
