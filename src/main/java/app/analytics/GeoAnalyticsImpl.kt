/*
 * Logs language and region screen events, and reports geo permission only when its state changes.
 */
package app.analytics

import analytics.AnalyticsTracker
import utils.LocaleSettings

class GeoAnalyticsImpl(
	private val analytics: AnalyticsTracker
) : GeoAnalytics {

	private var lastGeoState: Boolean? = null

	override fun onGeoPermission(granted: Boolean) {
		// The first call only records the state, so the initial result is never logged; for
		// example, false, false, true logs a single cOkGeo.
		if (lastGeoState == null) {
			lastGeoState = granted
		} else {
			if (lastGeoState != granted) {
				lastGeoState = granted

				analytics.logEvent(if (granted) "cOkGeo" else "cNoGeo")
			}
		}
	}

	override fun onLanguageChanged() {
		// The language code is read from LocaleSettings at call time and is null when no language
		// is set.
		analytics.logEventWithParam("cLanguage", "tp", LocaleSettings.get().language?.languageCode)
	}

	override fun onRegionOpen() {
		analytics.logEvent("bRegion")
	}

	override fun onLanguageBack() {
		analytics.logEventWithParam("bLanguage", "tp", LocaleSettings.get().language?.languageCode)
	}
}
