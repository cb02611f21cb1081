package utils

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {
    /** Posts the notification; without the permission to post, nothing is shown. */
    fun notify(context: Context, id: Int, notification: Notification) {
        runCatching { NotificationManagerCompat.from(context).notify(id, notification) }
    }
}
