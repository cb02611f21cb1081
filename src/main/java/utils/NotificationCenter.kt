package utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.interactor.PushMessageRepository
import com.priravik.base.R
import com.priravik.priravik.feature.loader.LoaderActivity
import com.priravik.priravik.feature.receivers.NotificationBroadcastReceiver
import com.priravik.priravik.struct.PushMessage
import common.NotificationChannelSetup
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows server messages as system notifications. The last one shown is the active message: it
 * can be restored after the user swipes it away, until it is cleared. A message shown is kept in
 * [pushMessages] until its notification is dismissed (NotificationBroadcastReceiver).
 */
class NotificationCenter(context: Context, private val pushMessages: () -> PushMessageRepository) {

    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var activeMessage: PushMessage? = null

    /** First run: makes sure the channel exists. */
    fun initialize(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannelSetup.createChannels(context)
    }

    fun process(message: PushMessage) = showPushMessage(message)

    fun showPushMessage(message: PushMessage) {
        activeMessage = message
        showNotification(message)
        GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            pushMessages().saveMessages(listOf(message))
        }
    }

    /** A dialog sent over the socket, shown as a notification. */
    fun showUniversalDialog(message: PushMessage) = showPushMessage(message)

    fun showNotification(message: PushMessage) {
        val notification = NotificationCompat.Builder(context, NotificationChannelSetup.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message.text)
            .setContentIntent(message.contentIntent ?: createContentIntent(context, null))
            .setDeleteIntent(createDeleteIntent(message))
            .setAutoCancel(true)
            // a message's buttons open the loader, which does the button's action
            .apply { message.params?.buttons?.forEach { addAction(0, it.text, LoaderActivity.createPendingIntent(context, message, it)) } }
            .build()
        manager()?.notify(idOf(message), notification)
    }

    /** Shows the active message again after [delayMs], unless it is cleared before. */
    fun restoreActiveMessage(delayMs: Long) {
        val message = activeMessage ?: return
        handler.postDelayed({ if (activeMessage === message) showNotification(message) }, delayMs)
    }

    fun clearActiveMessage() {
        activeMessage?.let { manager()?.cancel(idOf(it)) }
        activeMessage = null
    }

    /** Opens the app; [screen] names the screen to go to ("LOGIN"), if any. */
    fun createContentIntent(context: Context, screen: String?): PendingIntent {
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .putExtra("screen", screen)
        return PendingIntent.getActivity(
            context, screen.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** Tells NotificationBroadcastReceiver that the notification of [message] was swiped away. */
    private fun createDeleteIntent(message: PushMessage): PendingIntent {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java)
            .setAction(context.packageName + ".NOTIFICATION_CANCELLED")
            .putStringArrayListExtra(NotificationBroadcastReceiver.getUuidListKey(), arrayListOf(message.uuid))
        return PendingIntent.getBroadcast(context, idOf(message), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    // Heads-ups (offers, no connection, a call-style status) and status alerts: one of each at a
    // time, each under its own id; the heads-up keeps the tag it was shown with.
    @Volatile
    private var headsUp: Pair<String, Notification>? = null

    /**
     * Shows [notification] as the heads-up, replacing the one shown, under [tag]. With [insistent]
     * its sound repeats until it is answered; with [playSound] the sound for [type] plays.
     */
    fun show(notification: Notification, tag: String = "", insistent: Boolean = false, playSound: Boolean = false, type: OfferNotifier.NotificationType? = null) {
        if (insistent) notification.flags = notification.flags or Notification.FLAG_INSISTENT
        if (playSound && type != null) notification.sound = OfferNotifier.soundUri(context, type)
        headsUp = tag to notification
        manager()?.notify(HEADS_UP_ID, notification)
    }

    fun isHeadsUpShown(): Boolean = headsUp != null

    /** The heads-up shown under [tag], or null. */
    fun findByTag(tag: String): Notification? = headsUp?.takeIf { it.first == tag }?.second

    fun hideHeadsUp() {
        headsUp = null
        manager()?.cancel(HEADS_UP_ID)
    }

    private val cancelStatusAlert = Runnable { manager()?.cancel(STATUS_ALERT_ID) }

    /** Alerts a status change; after [timeoutMs], if given, the alert goes away by itself. */
    fun showAlert(notification: Notification, timeoutMs: Long? = null) {
        handler.removeCallbacks(cancelStatusAlert)
        manager()?.notify(STATUS_ALERT_ID, notification)
        timeoutMs?.let { handler.postDelayed(cancelStatusAlert, it) }
    }

    fun hideStatusAlert() {
        manager()?.cancel(STATUS_ALERT_ID)
    }

    private fun idOf(message: PushMessage): Int = message.uuid.hashCode()

    private fun manager() = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    private companion object {
        // The tracking service's ongoing notification is 42.
        const val HEADS_UP_ID = 43
        const val STATUS_ALERT_ID = 44
    }
}
