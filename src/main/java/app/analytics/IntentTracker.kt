/*
 * Declares callbacks for notification and link intents, each of which accepts a null intent.
 */
package app.analytics

import android.content.Intent

interface IntentTracker {
    fun onNotificationIntent(intent: Intent?)

    fun onLinkIntent(intent: Intent?)
}
