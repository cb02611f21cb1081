/*
 * Reports access-screen actions to the tracker as three events, each carrying the given type;
 * trackEventCount also tags the tapped button with a short code.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.base.R

class AccessAnalytics(
	private val analytics: AnalyticsTracker
): StringEventAnalytics {

	override fun trackEvent(type: String) {
		analytics.logEventWithParam("wAccess", "type", type)
	}

	override fun trackEventCount(type: String, buttonId: Int) {
		// The button string resource maps to a code: continue_btn gives "1", AskPermission "2",
		// Preferences "3", and any other id an empty string.
		val bname: String = if (buttonId == R.string.continue_btn) {
			"1"
		} else if (buttonId == R.string.AskPermission) {
			"2"
		} else if (buttonId == R.string.Preferences) {
			"3"
		} else {
			""
		}

		analytics.logEventWithParams(
			"bRequestAccess",
			AnalyticsParams.of(
				LinkedHashMap(),
				"type" to type,
				"bname" to bname
			)
		)
	}

	override fun trackEventSource(type: String) {
		analytics.logEventWithParam("bSkipAccess", "type", type)
	}
}
