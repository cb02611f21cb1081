/*
 * Sends country and city screen events to the tracker, each guarded by the enabled flag, which
 * starts true and changes only through setEnabled. onDeletedAddressSearch is the one callback that
 * logs whatever the flag says.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.priravik.struct.City

class CityAnalyticsImpl(
	private val analytics: AnalyticsTracker
) : CityAnalytics {

	private var enabled: Boolean = true

	override fun onCountryClick() {
		if (enabled) {
			analytics.logEvent("cCountry")
		}
	}

	override fun onCountryBack() {
		if (enabled) {
			analytics.logEvent("bCountry")
		}
	}

	override fun setEnabled(enabled: Boolean) {
		this.enabled = enabled
	}

	override fun onDeletedAddressSearch() {
		analytics.logEvent("sCityDeletedAddressSearch")
	}

	override fun onCitySelected(selectedCity: City, cityId: Int?) {
		if (enabled) {
			// A null cityId is sent as the text "null", because toString is called on the nullable
			// value.
			analytics.logEventWithParams("cCity",
				AnalyticsParams.of(LinkedHashMap(), "id_city" to cityId.toString(),
					"id_ccity" to selectedCity.id.toString()))
		}
	}

	override fun onCitySearch(query: String) {
		// Logs only when the query is exactly one character, so typing "M" logs and "Mo" does not;
		// deleting back down to one character logs again.
		if (enabled && query.length == 1) {
			analytics.logEvent("cSearchCity")
		}
	}

	override fun onCitiesOpen(cityId: Int?) {
		if (enabled) {
			// As in onCitySelected, a null cityId becomes the text "null".
			analytics.logEventWithParams("tCitiesOpen",
				AnalyticsParams.ofParam(LinkedHashMap(), "id", cityId.toString()))
		}
	}

}
