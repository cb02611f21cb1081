/*
 * Implements ReplenishContract by logging the fixed "bReplenishMoneyAccount" event, with no
 * parameters or state.
 */
package app.analytics

import analytics.AnalyticsTracker

class ReplenishAnalytics(
    private val analytics: AnalyticsTracker
) : ReplenishContract {
    override fun trackReplenishAccount() {
        analytics.logEvent("bReplenishMoneyAccount")
    }
}
