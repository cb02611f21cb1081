/*
 * Declares suspending queries about a trip: delivery contacts, delivery and meet-point flags, a
 * check comparing two trips before saving, whether there are enough points, allowed changes,
 * tariffs and the route points to display.
 */
package app.interactor

import app.model.PreSaveCheckResult
import app.model.Trip
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.route_meta.RoutePoint

/**
 * Every member suspends. Only the members taking a non-null Trip require one.
 */
interface TripDataSource {

    suspend fun getDeliveryContact(trip: Trip?, sender: Boolean): Pair<String, String>?
    suspend fun isDelivery(trip: Trip?): Boolean
    suspend fun isMeetPointExtend(trip: Trip?): Boolean
    suspend fun getPreSaveCheckResult(source: Trip?, value: Trip?): PreSaveCheckResult?
    suspend fun hasEnoughPoints(trip: Trip): Boolean
    suspend fun getAllowedChanges(trip: Trip): ArrayList<Int>
    suspend fun getTariffs(trip: Trip): List<Tariff>
    suspend fun getRouteForDisplay(trip: Trip): List<RoutePoint>
}
