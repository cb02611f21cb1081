/*
 * Maps each CPF confirmation callback to one fixed analytics event name on the injected tracker.
 * Only the empty-fields and skip-button callbacks attach parameters; the rest log a bare event.
 */
package app.analytics

import analytics.AnalyticsTracker

class CpfConfirmAnalytics(private val analytics: AnalyticsTracker) : CpfConfirmTracker {

    override fun trackConfirmBack() = analytics.logEvent("bConfirmCPFBack")

    override fun trackConfirmSucceed() = analytics.logEvent("cConfirmCPFSucceed")

    /**
     * Each flag is "1" when its value is null or empty and "0" otherwise, so a null cpf with a
     * filled birth gives cpf=1, birth=0.
     */
    override fun trackFieldsEmpty(cpf: String?, birth: String?) = analytics.logEventWithParams(
        "cConfirmCPFFieldEmpty",
        mutableMapOf("cpf" to if (cpf.isNullOrEmpty()) "1" else "0", "birth" to if (birth.isNullOrEmpty()) "1" else "0")
    )

    override fun trackConfirmFail() = analytics.logEvent("cConfirmCPFFail")

    override fun trackConfirmSkip() = analytics.logEvent("bConfirmCPFSkip")

    override fun trackConfirmBtn() = analytics.logEvent("bConfirmCPFBtn")

    override fun trackConfirmNumber() = analytics.logEvent("cConfirmCPFNumber")

    override fun trackConfirmBirth() = analytics.logEvent("bConfirmCPFBirth")

    /**
     * The flag becomes skip_btn "1" or "0" under the pConfirmCPF event.
     */
    override fun trackSkipButton(skip: Boolean) = analytics.logEventWithParam(
        "pConfirmCPF",
        "skip_btn",
        if (skip) "1" else "0"
    )

}
