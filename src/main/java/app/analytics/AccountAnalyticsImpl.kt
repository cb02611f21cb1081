package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod

class AccountAnalyticsImpl(private val analytics: AnalyticsTracker) : PaymentsAnalytics {
    override fun trackAccountOpen() {
        analytics.logEvent("pAccount")
    }

    override fun trackHistoryClick() {
        analytics.logEvent("bAccountHistory")
    }

    override fun trackReplenish() {
        analytics.logEvent("bReplenishAccount")
    }

    override fun trackPremiumInfo() {
        analytics.logEvent("bPremInfo")
    }

    override fun trackPremium() {
        analytics.logEvent("bPremium")
    }

    /**
     * A null or empty card list logs bPayAdd. A list with cards logs bPayAddAdd.
     */
    override fun trackPayAddList(list: List<BankCard>?) {
        if (list.isNullOrEmpty()) {
            analytics.logEvent("bPayAdd")
        } else {
            analytics.logEvent("bPayAddAdd")
        }
    }

    override fun trackPayAdd() {
        analytics.logEvent("sPayAdd")
    }

    override fun trackPayDelete() {
        analytics.logEvent("sPayDel")
    }

    override fun trackPaymentChange(old: PaymentMethod?, new: PaymentMethod?) {
        // Nothing is logged without a new method. old_method may be null.
        if (new == null) return
        // LinkedHashMap keeps aMethod ahead of old_method in insertion order.
        val param = AnalyticsParams.addParams(LinkedHashMap(),
                "aMethod" to new.code(),
                "old_method" to old?.code())
        analytics.logEventWithParams("sPayment", param)
    }

}
