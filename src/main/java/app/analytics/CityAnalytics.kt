/*
 * Contract for country and city screen events, with setEnabled as a switch that implementations
 * can use to mute reporting.
 */
package app.analytics

import com.priravik.priravik.struct.City

interface CityAnalytics {

	fun onCountryClick()

	fun onCountryBack()

	fun setEnabled(enabled: Boolean)

	fun onDeletedAddressSearch()

	fun onCitySelected(selectedCity: City, cityId: Int?)

	fun onCitySearch(query: String)

	fun onCitiesOpen(cityId: Int?)
}
