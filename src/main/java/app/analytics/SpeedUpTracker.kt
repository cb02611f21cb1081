package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import app.speedup.SpeedUpMode

class SpeedUpTracker(private val analytics: AnalyticsTracker) : OrderModeEvents {
    override fun trackSpeedUpSearch() {
        analytics.logEvent("tSpeedUpSearch")
    }

    /**
     * A null price is passed on as a null "add_sum" value.
     */
    override fun trackSpeedTap(mode: SpeedUpMode, price: Double?) {
        analytics.logEventWithParams(
            "bSpeedTap",
            AnalyticsParams.withParams(
                mutableMapOf<String, String?>(),
                "speed_type" to mode.type,
                "add_sum" to price?.toString()
            )
        )
    }
}
