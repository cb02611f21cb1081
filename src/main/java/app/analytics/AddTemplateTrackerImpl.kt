/*
 * Maps each AddTemplateTracker call onto one fixed analytics event through the injected
 * AnalyticsTracker, keeping no state between calls. Most methods log a constant name. The
 * step-based methods and the route flag choose between names. trackDeleteTemplates is the only
 * method that attaches a parameter.
 */
package app.analytics

import analytics.AnalyticsTracker

class AddTemplateTrackerImpl(private val analytics: AnalyticsTracker) : AddTemplateTracker {

    private val screenName = "AddOrEditTemplateActivity"

    override fun trackColourPicked() {
        analytics.logEvent("cColour")
    }

    override fun trackBasketDeleteTemplates() {
        analytics.logEvent("bBasketDelTemplates")
    }

    /**
     * Only step 2 produces an event. Any other step, for example 1 or 3, logs nothing.
     */
    override fun trackAddTemplateHistory(step: Int) {
        if (step == 2) {
            analytics.logEvent("bAddTemplateHistory")
        }
    }

    /**
     * Unlike trackAddTemplateHistory, every step logs something: step 2 logs bTemplateHistory and
     * any other value logs cTemplate.
     */
    override fun trackTemplateHistory(step: Int) {
        analytics.logEvent(if (2 == step) "bTemplateHistory" else "cTemplate")
    }

    override fun trackAddressRoute(isRoute: Boolean) {
        analytics.logEvent(if (isRoute) "bAddTemplateRout" else "bAddTemplateAddress")
    }

    override fun trackAddTemplateReady() {
        analytics.logEvent("sAddTemplateReady")
    }

    override fun trackDeleteTemplates(value: String) {
        // The caller's value is forwarded unchanged under the key "tp".
        analytics.logEventWithParam("sDeleteTemplates", "tp", value)
    }

    override fun trackIconsTemplateCreated() {
        analytics.logEvent("sCreatedIconsTemplate")
    }

    override fun trackAddTemplate() {
        analytics.logEvent("bAddTemplate")
    }

    override fun trackDeleteAllTAddressSent() {
        analytics.logEvent("sDelAllTAddress")
    }

    override fun trackDeleteAllTAddress() {
        analytics.logEvent("bDelAllTAddress")
    }
}
