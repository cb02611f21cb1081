/*
 * Logs the "pWebView" event, without parameters, each time onTick is called.
 */
package app.analytics

import analytics.AnalyticsTracker

class WebViewAnalytics(
    private val analytics: AnalyticsTracker
) : BasicAnalytics {
    override fun onTick() {
        analytics.logEvent("pWebView")
    }
}
