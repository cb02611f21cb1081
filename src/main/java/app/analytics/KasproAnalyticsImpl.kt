/*
 * Sends each callback to a fixed event and keeps no state between calls. The four menu actions
 * share one event and differ only by their action value, "0" to "3".
 */
package app.analytics

import analytics.AnalyticsTracker

class KasproAnalyticsImpl(private val analytics: AnalyticsTracker) : KasproAnalytics {
    override fun trackRegister() {
        analytics.logEvent("bKasproReg")
    }

    /**
     * A null status is sent as an empty promotion. The boolean becomes isActive "1" when true and
     * "0" when false.
     */
    override fun trackMenuShown(currentStatus: String?, hasFreeLimit: Boolean) {
        analytics.logEventWithParams("wMenuKaspro", mapOf(
                "promotion" to (currentStatus ?: ""),
                "isActive" to if (hasFreeLimit) "1" else "0"
        ))
    }

    override fun trackMenuAction0() {
        analytics.logEventWithParam("bKasproMenu", "action", "0")
    }

    override fun trackMenuAction1() {
        analytics.logEventWithParam("bKasproMenu", "action", "1")
    }

    override fun trackMenuAction2() {
        analytics.logEventWithParam("bKasproMenu", "action", "2")
    }

    override fun trackMenuAction3() {
        analytics.logEventWithParam("bKasproMenu", "action", "3")
    }

    override fun trackTopUpType(value: String?) {
        // The value is passed through unchanged and may be null.
        analytics.logEventWithParam("bKasproTopUpType", "type", value)
    }

    override fun trackSend() {
        analytics.logEvent("bKasproSend")
    }

    override fun trackSendStatus(success: Boolean) {
        // A successful send is reported as status "ok", and a failed one as "error".
        analytics.logEventWithParam("bKasproSendStatus", "status", if (success) "ok" else "error")
    }


}
