package common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.priravik.base.R

/**
 * Creates the notification channels: "0" for the app's notifications and the ongoing trip status,
 * "1" for trip status alerts and "2" for heads-ups (offers, no connection).
 */
object NotificationChannelSetup {

    const val CHANNEL_ID = "0"

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun createChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        manager.createNotificationChannel(channel)
        manager.createNotificationChannel(NotificationChannel("1", context.getString(R.string.channel_trip_alerts), NotificationManager.IMPORTANCE_HIGH))
        manager.createNotificationChannel(NotificationChannel("2", context.getString(R.string.channel_trip_heads_up), NotificationManager.IMPORTANCE_HIGH))
    }
}
