/*
 * Declares the template-related analytics calls that AddTemplateTrackerImpl turns into logged
 * events; the step, flag and value arguments let an implementation pick or enrich the event.
 */
package app.analytics

interface AddTemplateTracker {
    fun trackColourPicked()
    fun trackBasketDeleteTemplates()
    fun trackAddTemplateHistory(step: Int)
    fun trackTemplateHistory(step: Int)
    fun trackAddressRoute(isRoute: Boolean)
    fun trackAddTemplateReady()
    fun trackDeleteTemplates(value: String)
    fun trackIconsTemplateCreated()
    fun trackAddTemplate()
    fun trackDeleteAllTAddressSent()
    fun trackDeleteAllTAddress()
}
