/*
 * Turns account and payment screen actions into fixed analytics events and sends each one to the
 * injected AnalyticsTracker. It keeps no state, so each method logs at most one event and the
 * methods can be called in any order.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod

class AccountAnalyticsImpl(private val analytics: AnalyticsTracker) : PaymentsAnalytics {
    override fun trackScreenOpened() {
        analytics.logEvent("pAccount")
    }

    override fun onHistoryClick() {
        analytics.logEvent("bAccountHistory")
    }

    override fun trackAddCardClick() {
        analytics.logEvent("bReplenishAccount")
    }

    override fun onPaymentInfoClick() {
        analytics.logEvent("bPremInfo")
    }

    override fun onPremialClick() {
        analytics.logEvent("bPremium")
    }

    /**
     * The event depends only on whether cards already exist. A null or empty list logs bPayAdd,
     * and a list with one or more cards logs bPayAddAdd.
     */
    override fun onAddCardClick(list: List<BankCard>?) {
        if (list.isNullOrEmpty()) {
            analytics.logEvent("bPayAdd")
        } else {
            analytics.logEvent("bPayAddAdd")
        }
    }

    override fun trackCardBindingSuccess() {
        analytics.logEvent("sPayAdd")
    }

    override fun onCardUnbound() {
        analytics.logEvent("sPayDel")
    }

    override fun trackPaymentMethodChange(old: PaymentMethod?, new: PaymentMethod?) {
        // Nothing is logged without a new method. The old method may be null, so old_method can
        // carry a null code, and the LinkedHashMap keeps aMethod first.
        if (new == null) return
        val param = AnalyticsParams.addParams(LinkedHashMap(),
                "aMethod" to new.code(),
                "old_method" to old?.code())
        analytics.logEventWithParams("sPayment", param)
    }

}
