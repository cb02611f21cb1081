/*
 * Sends one fixed event, without parameters, for each of two region callbacks.
 */
package app.analytics

import analytics.AnalyticsTracker

class RegionAnalytics(private val analytics: AnalyticsTracker) : RegionListener {
    override fun regionBigCall() {
        analytics.logEvent("bBlkRegionCall")
    }

    override fun regionBlock() {
        analytics.logEvent("wBlkRegion")
    }
}
