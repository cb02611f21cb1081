package notifications

import android.app.PendingIntent
import com.priravik.priravik.struct.status.Plate

/**
 * What the tracking service's ongoing notification shows for the trips: the status title and
 * line, the car and its plate, where a tap goes, the trip's status code and the buttons. A
 * [headsUp] pair (title, text) makes it call-style: in the background it is also shown as a
 * heads-up, whose button goes to [actionIntent].
 */
data class Notification2(
    val title: String?,
    val subtitle: String?,
    val carInfo: String?,
    val plate: Plate?,
    val contentIntent: PendingIntent?,
    val actionIntent: PendingIntent?,
    val status: String?,
    val actions: List<NotificationAction>,
    val headsUp: androidx.core.util.Pair<String, String>? = null
) {
    val isCallStyle: Boolean
        get() = headsUp != null

    /** Set once the status change was alerted; not part of equality. */
    var shown = false
        private set

    fun markShown() {
        shown = true
    }
}
