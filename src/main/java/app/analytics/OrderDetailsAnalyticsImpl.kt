/*
 * Logs events for the order details screen. The order parameters come from OrderUtils.orderParams,
 * and the payment method's code is then added under "p".
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderUtils
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Status

class OrderDetailsAnalyticsImpl(private val tracker: AnalyticsTracker) : TripsAnalytics {
    override fun trackTripClicked(status: Status?, method: PaymentMethod?, tariff: Tariff?) {
        val params = OrderUtils.orderParams(status, tariff)
        tracker.logEventWithParams("bOrderDetails", AnalyticsParams.addParam(params, "p", method?.code()))
    }

    override fun trackTripCopied(status: Status?, isReturn: Boolean, method: PaymentMethod?, tariff: Tariff?) {
        // A copy without a status logs nothing. Otherwise the isReturn flag chooses the event:
        // true logs bReturn, and false logs bRepeat.
        status ?: return
        val params = OrderUtils.orderParams(status, tariff)
        tracker.logEventWithParams(if (isReturn) "bReturn" else "bRepeat", AnalyticsParams.addParam(params,
            "p", method?.code()))
    }

    override fun trackTripShown(status: Status?) {
        // The status is not used, so every call logs the same event.
        tracker.logEvent("bDots")
    }

    override fun trackCopyTrip() {
        tracker.logEvent("bDelete")
    }

}
