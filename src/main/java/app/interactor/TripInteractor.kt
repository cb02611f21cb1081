/*
 * Contract for joint-trip operations. It reads trip settings, estimates a price and searches joint
 * trips for route points and a date, fetches one trip's details, confirms reserved seats and
 * leaves a trip. Everything except getSettings suspends.
 */
package app.interactor

import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.SearchResultJointTrip
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TripExternalOptions
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.util.Date

interface TripInteractor {

    fun getSettings(): TripExternalOptions

    /**
     * The estimated price may be null.
     */
    suspend fun estimatePrice(points: List<RoutePoint>?, date: Date?): Int?

    suspend fun searchJointTrips(points: List<RoutePoint>?, date: Date?): List<SearchResultJointTrip>

    suspend fun getJointTripInfo(id: Long?): JointTripInfo?

    suspend fun confirmReservedSeats(id: Long?, reservedSeats: Int?): SuccessMessageResponse

    suspend fun leaveJointTrip(id: Long?): SuccessMessageResponse

}
