/*
 * Sends arrears analytics events through AnalyticsTracker, with one fixed event name per method.
 * Only the shown-state event reads other state: it asks PaymentRepository for the selected payment
 * method.
 */
package app.analytics

import analytics.AnalyticsTracker
import app.interactor.PaymentRepository

class ArrearsAnalytics(private val analytics: AnalyticsTracker, private val paymentsInteractor: PaymentRepository)
    : ArrearsContract {

    override fun trackArrearsAction(type: String?) {
        analytics.logEventWithParam("bArrearsAction", "type", type)
    }

    override fun trackArrearsShown(isArrears: Boolean) {
        val params = mutableMapOf(
            "is_arrears" to (if (isArrears) "1" else "0")
        )
        // is_card is added only when arrears are shown. It is "0" when there is no selected
        // payment method or its card is null or empty, and "1" otherwise.
        if (isArrears) {
            params["is_card"] = if (paymentsInteractor.getSelectedPaymentMethod()?.card.isNullOrEmpty()) "0" else "1"
        }
        analytics.logEventWithParams("wArrears", params)
    }

    override fun onDebtPanelClick() {
        analytics.logEvent("bArrears")
    }

    override fun trackArrearsMore(count: Int) {
        analytics.logEventWithParam("wArrearsMore", "count", count.toString())
    }

}
