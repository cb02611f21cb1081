package utils

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri

/**
 * Plays the app's alert sounds (new offer, driver waiting, extend the search, message, status
 * change) with the device's sounds; one at a time.
 */
class OfferNotifier(context: Context) {

    enum class NotificationType { NEW_OFFER, DRIVER_WAIT, NEED_EXTEND_WAITING, MESSAGE, STATUS_CHANGE }

    private val context = context.applicationContext
    private var ringtone: Ringtone? = null
    private var current: NotificationType? = null

    /** Stops any sound playing and plays the one for [type]. */
    @Synchronized
    fun play(type: NotificationType) {
        stop()
        ringtone = RingtoneManager.getRingtone(context, soundUri(context, type))?.also { it.play() }
        current = type
    }

    @Synchronized
    fun stop() {
        ringtone?.stop()
        ringtone = null
        current = null
    }

    /** The sound last played and not stopped, or null. */
    fun currentType(): NotificationType? = current

    companion object {
        /** The driver waiting and the search running out ring; the rest are notification sounds. */
        @JvmStatic
        fun soundUri(context: Context, type: NotificationType): Uri? = RingtoneManager.getDefaultUri(
            when (type) {
                NotificationType.DRIVER_WAIT, NotificationType.NEED_EXTEND_WAITING -> RingtoneManager.TYPE_RINGTONE
                else -> RingtoneManager.TYPE_NOTIFICATION
            }
        )
    }
}
