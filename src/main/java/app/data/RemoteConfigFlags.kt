/*
 * Read-only switches for geocoding, routing and places, plus an optional key.
 */
package app.data

interface RemoteConfigFlags {
    val isGeocodeEnabled: Boolean
    val hasGeocodeKey: Boolean
    val isRouteEnabled: Boolean
    val isPlacesEnabled: Boolean
    val key: String?
}
