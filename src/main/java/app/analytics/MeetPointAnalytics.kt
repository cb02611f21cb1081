/*
 * Logs one fixed event when the meet-point screen is tracked as opened and another when it is
 * closed.
 */
package app.analytics

import analytics.AnalyticsTracker

class MeetPointAnalytics(private val analytics: AnalyticsTracker) : OpenCloseContract {
    override fun trackOpen() {
        analytics.logEvent("cMeetPointScreenOpen")
    }

    override fun trackClose() {
        analytics.logEvent("sClearMeetPointMain")
    }
}
