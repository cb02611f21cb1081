package common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.priravik.base.R

/** Creates the notification channel that the app's notifications post to (id "0"). */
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
    }
}
