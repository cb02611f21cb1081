/*
 * Suspending storage for trips grouped by an integer base id: reading, counting, saving with an
 * optional city id, per-base timestamps, deletion by base or trip, clearing, and tracked order
 * details per trip.
 */
package app.data

import com.priravik.priravik.struct.TrackOrder
import app.model.Trip

interface TripsRepository {

    suspend fun getTrips(baseId: Int?): List<Trip>

    suspend fun getTrip(tripId: Long): Trip?

    suspend fun countTrips(baseId: Int?): Int?
    suspend fun saveTrips(trips: List<Trip>?, cityId: Int? = null)
    suspend fun updateBaseTimestamp(baseId: Int, timestamp: Long?): Boolean
    fun getTripTimestamp(baseId: Int): Long?
    suspend fun deleteTripsByBase(baseId: Int)
    suspend fun deleteTrip(tripId: Long): Boolean
    suspend fun clearTrips()
    suspend fun clearAllTrips()

    suspend fun getTrackOrder(tripId: Long?): TrackOrder?
    suspend fun saveTrackOrder(details: TrackOrder?)
    suspend fun isTripTracked(tripId: Long): Boolean
}
