/*
 * Maps menu callbacks to fixed events; the screen and event calls send their data as the header
 * parameter.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.base.R

class MenuAnalytics(private val analytics: AnalyticsTracker) : EventContract {
    override fun trackScreen(data: String) {
        analytics.logEventWithParam("bBannerNotification", "header", data)
    }

    override fun trackEvent(data: String) {
        analytics.logEventWithParam("wBannerNotification", "header", data)
    }

    override fun trackCount(count: Int) {
        // Logs only when count equals the shared_inter resource id; any other value sends nothing.
        if (count == R.id.shared_inter) analytics.logEvent("bGDriveMenuBtn")
    }

    override fun trackClick() {
        analytics.logEvent("bCallMenu")
    }
}
