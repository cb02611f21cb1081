/*
 * Logs forfeit dialog events. The back action and both buttons share one event and are told apart
 * only by the type parameter.
 */
package app.analytics

import analytics.AnalyticsTracker
import app.extensions.isTrue
import com.priravik.priravik.struct.CancelTripPenaltyInfo

class CancelForfeitAnalyticsImpl(private val analytics: AnalyticsTracker) : CancelForfeitAnalytics {
    override fun onForfeitShown() {
        analytics.logEvent("wOrderCancelForfeit")
    }

    override fun onForfeitBack() {
        analytics.logEventWithParam("bOrderCancelForfeit", "type", "back")
    }

    override fun onForfeitButton(button: CancelTripPenaltyInfo.Button) {
        // A button whose cancel() flag satisfies isTrue logs type cancel. Every other button logs
        // type return.
        val bf = button.cancel().isTrue()
        val param = if (bf) "cancel" else "return"
        analytics.logEventWithParam("bOrderCancelForfeit", "type", param)
    }
}
