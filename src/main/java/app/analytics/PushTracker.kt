/*
 * Declares callbacks for a received push message and a clicked notification intent.
 */
package app.analytics

import android.content.Intent
import com.priravik.priravik.struct.PushMessage

interface PushTracker {
    fun onPushReceived(message: PushMessage?)
    fun onPushClicked(intent: Intent?)
}
