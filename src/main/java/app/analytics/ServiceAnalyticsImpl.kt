/*
 * Sends the service form's three hooks to the tracker: two as bare events, and an option change as
 * cChangeOption with the option's id as text.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.Option

class ServiceAnalyticsImpl(private val analytics: AnalyticsTracker) : ServiceAnalytics {

    override fun onAddressNotSelected() {
        analytics.logEvent("cAddressNotSelected")
    }

    override fun onExtraPointsToggled() {
        analytics.logEvent("cExtraPoints")
    }

    override fun onOptionChanged(option: Option) {
        analytics.logEventWithParams("cChangeOption", mapOf("id" to option.id.toString()))
    }
}
