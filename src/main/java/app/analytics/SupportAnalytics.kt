/*
 * Logs support events. A message logs bAddSupport with its key as the id, and a dismissal logs
 * bLogin with source "support".
 */
package app.analytics

import analytics.AnalyticsTracker

class SupportAnalytics(private val analytics: AnalyticsTracker) : SimpleEventListener {

    override fun onMessage(key: String) {
        // A blank key, including one of whitespace only, is sent as a null id.
        analytics.logEventWithParam("bAddSupport", "id", key.ifBlank { null })
    }

    override fun onDismiss() = analytics.logEventWithParam("bLogin", "source", "support")

}
