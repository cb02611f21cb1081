/*
 * Reads geo parameters once from a cached remote config string as Gson JSON, and every flag and
 * the key derive from them. A parse failure leaves the parameters null, so every flag reads false
 * and key reads null.
 */
package app.data

import geo.GeoParams
import com.google.gson.Gson
import com.priravik.tools.remoteconfig.RemoteConfigManager
import network.ApiCall

class RemoteConfigFlagsImpl(private val remoteConfigManager: RemoteConfigManager) : RemoteConfigFlags {

    /**
     * lazy parses on first access and keeps the result, null included, so later config changes are
     * not picked up.
     */
    private val geoParams = lazy { loadGeoParams() }

    private fun loadGeoParams(): GeoParams? {
        return try {
            Gson().fromJson<GeoParams?>(
                    remoteConfigManager.getCachedString("twoGisGeocodeParams"),
                    GeoParamsTypeToken().type
            )
        } catch (ex: Throwable) {
            null
        }
    }

    private val currentGeoParams get() = geoParams.value

    // Each flag counts as enabled when its value is "1"
    override val isGeocodeEnabled: Boolean
        get() = currentGeoParams?.geocodeEnabled == "1"

    override val hasGeocodeKey: Boolean
        get() = !currentGeoParams?.key.isNullOrBlank()

    override val isRouteEnabled: Boolean
        get() = currentGeoParams?.routeEnabled == "1"

    override val isPlacesEnabled: Boolean
        get() = currentGeoParams?.placesEnabled == "1"

    override val key: String?
        get() = currentGeoParams?.key

    class GeoParamsTypeToken: ApiCall<GeoParams?>()
}
