/*
 * Logs go-out events tagged with the order id from the "extraOrderId" Intent extra. Until
 * handleIntent has stored an id, the id is sent as null.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.content.Intent

class OrderIdTrackerImpl(private val analytics: AnalyticsTracker): OrderIdTracker {

    private var orderId: String? = null
    private var firstOpen: Boolean = true

    override fun trackGoOut() {
        // wGoOut is sent at most once per instance, while the click event has no limit.
        if(firstOpen) {
            firstOpen = false
            analytics.logEventWithParam("wGoOut", "id", orderId)
        }
    }

    override fun trackGoOutClick() {
        analytics.logEventWithParam("bGoOut", "id", orderId)
    }

    override fun handleIntent(intent: Intent?) {
        orderId = intent?.getStringExtra("extraOrderId")
    }

}
