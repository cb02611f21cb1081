/*
 * Turns the address-search calls into PriravikApi requests: a map point's coordinates with its
 * point index and filters, a text or place-id query, and a lookup of the route point at given
 * coordinates. Tariff ids are joined into one string before each request that takes them.
 */
package app.interactor

import android.location.Location
import app.model.ClosestMapObject
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.AddressesResponse
import com.priravik.priravik.struct.RoutePointResponse

/** Addresses from the server: under a map point, by text, and the point at coordinates. */
class AddressSearchRepositoryImpl(private val serverApi: PriravikApi) : AddressSearchRepository {

    // The server takes the tariff ids as one comma-separated string.
    private fun IntArray?.joined() = this?.joinToString(",")

    /**
     * The Location is split into latitude and longitude. A null reply from searchAddresses becomes
     * AddressesResponse(success = false), so callers always get an object to check. For example,
     * tariffIds [3, 7] go out as "3,7", and null tariffIds stay null.
     */
    override suspend fun getMapAddresses(pointIndex: Int, location: Location, closestObject: ClosestMapObject?, distanceToClosestObjectInMeters: Int?,
                                         tariffIds: IntArray?, poiCategory: String?, orderGuid: String?, forNewMap: Boolean): AddressesResponse =
        serverApi.searchAddresses(location.latitude, location.longitude, pointIndex, null, null, null, null,
            distanceToClosestObjectInMeters, tariffIds.joined(), poiCategory, orderGuid, forNewMap) ?: AddressesResponse(success = false)

    override suspend fun searchRoutePoints(pointIndex: Int, query: String?, placeId: Int?, voiceSearch: Boolean, tariffIds: IntArray?, poiCategory: String?,
                                           orderGuid: String?, location: Location?, completeSearch: Boolean): List<RoutePointResponse> =
        serverApi.searchRoutePoints(pointIndex, query, placeId, voiceSearch, tariffIds.joined(), poiCategory, orderGuid)

    override suspend fun getRoutePoint(latitude: Double?, longitude: Double?): RoutePointResponse =
        serverApi.getRoutePoint(latitude, longitude)
}
