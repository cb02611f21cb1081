/*
 * Declares suspending lookups of addresses and route points: addresses near a location, a text or
 * voice search that returns route points, and the route point at a coordinate pair.
 */
package app.interactor

import android.location.Location
import app.model.ClosestMapObject
import com.priravik.priravik.struct.AddressesResponse
import com.priravik.priravik.struct.RoutePointResponse

interface AddressSearchRepository {
    /**
     * forNewMap defaults to false, so callers may leave it out.
     */
    suspend fun getMapAddresses(pointIndex: Int, location: Location, closestObject: ClosestMapObject?, distanceToClosestObjectInMeters: Int?,
                                tariffIds: IntArray?, poiCategory: String?, orderGuid: String?, forNewMap: Boolean = false): AddressesResponse
    suspend fun searchRoutePoints(pointIndex: Int, query: String?, placeId: Int?, voiceSearch: Boolean, tariffIds: IntArray?, poiCategory: String?,
                                  orderGuid: String?, location: Location?, completeSearch: Boolean): List<RoutePointResponse>

    suspend fun getRoutePoint(latitude: Double?, longitude: Double?): RoutePointResponse
}
