/*
 * Logs one fixed event each time a chat message is sent.
 */
package app.analytics

import analytics.AnalyticsTracker

class ChatAnalyticsImpl(private val analytics: AnalyticsTracker) : ChatAnalytics {
    override fun trackChatSent() {
        analytics.logEvent("sChatSent")
    }

}
