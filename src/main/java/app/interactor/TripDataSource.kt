package app.interactor

import app.model.Trip
import app.model.TripDiff
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.route_meta.RoutePoint

/**
 * Every member suspends. Only isEditable and the getters below require a non-null Trip.
 */
interface TripDataSource {

    suspend fun getNames(trip: Trip?, sender: Boolean): Pair<String, String>
    suspend fun isCancelable(trip: Trip?): Boolean
    suspend fun isCompleted(trip: Trip?): Boolean
    suspend fun mergeTrip(source: Trip?, value: Trip?): TripDiff
    suspend fun isEditable(trip: Trip): Boolean
    suspend fun getTariffIds(trip: Trip): ArrayList<Int>
    suspend fun getTariffs(trip: Trip): List<Tariff>
    suspend fun getRoutePoints(trip: Trip): List<RoutePoint>
}
