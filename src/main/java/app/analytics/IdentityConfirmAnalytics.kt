/*
 * Logs identity-confirmation choice events through AnalyticsTracker. Each method sends one event
 * without parameters, and only the CPF choice picks its event name from its input.
 */
package app.analytics

import analytics.AnalyticsTracker
import app.extensions.isTrue
import com.priravik.priravik.struct.IdentityRequirements

class IdentityConfirmAnalytics(
    private val analytics: AnalyticsTracker
) : IdentityConfirmContract {
    override fun trackConfirmChoose() {
        analytics.logEvent("pConfirmChoose")
    }

    override fun trackConfirmChooseClose() {
        analytics.logEvent("pConfirmChooseClose")
    }

    override fun trackConfirmChooseCpf(requirements: IdentityRequirements?) {
        // When requirements?.b() is true, the skip event is logged instead of the CPF choice
        // event.
        analytics.logEvent(if (requirements?.b().isTrue()) {
            "pConfirmChooseSkip"
        } else {
            "bConfirmChooseCPF"
        })
    }

    override fun trackConfirmProfileSuccess() {
        analytics.logEvent("cConfirmProfileSuccess")
    }

    override fun trackConfirmChooseCard() {
        analytics.logEvent("bConfirmChooseCard")
    }
}
