/*
 * Logs one event per intent callback. The "type" parameter is read from the intent's "extraType"
 * string extra.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.content.Intent

class IntroTracker(private val analytics: AnalyticsTracker) : IntentTracker {

    override fun onNotificationIntent(intent: Intent?) {
        // A null intent, or one without that extra, yields a null parameter value, which is passed
        // on to logEventWithParam as is.
        analytics.logEventWithParam("IntroOpen", "type", intent?.getStringExtra("extraType"))
    }

    override fun onLinkIntent(intent: Intent?) {
        analytics.logEventWithParam("IntroBtnClk", "type", intent?.getStringExtra("extraType"))
    }
}
