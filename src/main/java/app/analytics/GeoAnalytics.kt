/*
 * Contract for location-permission, language and region screen events.
 */
package app.analytics

interface GeoAnalytics {

	fun onGeoPermission(granted: Boolean)

	fun onLanguageChanged()

	fun onRegionOpen()

	fun onLanguageBack()
}
