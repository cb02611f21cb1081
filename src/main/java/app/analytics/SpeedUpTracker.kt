/*
 * Logs the speed-up screen opening and the selected mode with its added price. A null price is
 * passed on as a null add_sum value.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import app.speedup.SpeedUpMode

class SpeedUpTracker(private val analytics: AnalyticsTracker) : OrderModeEvents {
    override fun opened() {
        analytics.logEvent("tSpeedUpSearch")
    }

    override fun modeSelected(mode: SpeedUpMode, price: Double?) {
        analytics.logEventWithParams(
            "bSpeedTap",
            AnalyticsParams.withParams(
                mutableMapOf<String, String?>(),
                "speed_type" to mode.value,
                "add_sum" to price?.toString()
            )
        )
    }
}
