/*
 * Builds joint-trip requests from a route: end picks the first or last resolved point as a
 * RouteCoordinate, and text formats the date; both feed the count and search calls.
 * getJointTripInfo saves each trip it fetches to JointTripRepository and returns the saved copy
 * when the request throws, so the fallback only knows trips fetched earlier.
 */
package app.interactor

import app.data.JointTripRepository
import app.model.RouteCoordinate
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.SearchResultJointTrip
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TripExternalOptions
import com.priravik.priravik.struct.route_meta.RoutePoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Joint (intercity) trips: search from the route's first to its last point, the trip's details
 * (kept locally for when the server cannot be reached), booking and leaving.
 */
class JointTripInteractorImpl(
    private val serverApi: PriravikApi,
    private val jointTripRepository: JointTripRepository
) : TripInteractor {

    /**
     * One options object, created with the interactor and returned by every getSettings call.
     */
    private val options = TripExternalOptions()

    override fun getSettings(): TripExternalOptions = options

    /**
     * Points with no response are dropped first, so end(false) is the first resolved point rather
     * than index 0. A null list, or one with no resolved point, yields null.
     */
    private fun List<RoutePoint>?.end(last: Boolean): RouteCoordinate? =
        this?.mapNotNull { it.response }?.let { if (last) it.lastOrNull() else it.firstOrNull() }
            ?.let { RouteCoordinate(it.latitude, it.longitude) }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale. A new formatter is made on each
     * call.
     */
    private fun Date?.text(): String? = this?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(it) }

    // How many joint trips go this way at that time.
    override suspend fun estimatePrice(points: List<RoutePoint>?, date: Date?): Int? =
        serverApi.countJointTrips(points.end(false), points.end(true), date.text(), null).count

    override suspend fun searchJointTrips(points: List<RoutePoint>?, date: Date?): List<SearchResultJointTrip> =
        serverApi.searchJointTrips(points.end(false), points.end(true), date.text(), null)?.trips.orEmpty()

    override suspend fun getJointTripInfo(id: Long?): JointTripInfo? {
        val info = try {
            serverApi.getJointTripInfo(id)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the request lands here and returns the stored trip for that id
            // instead of the error; that result may be null when nothing was saved.
            return jointTripRepository.getJointTrip(id)
        }
        jointTripRepository.saveJointTrip(info)
        return info
    }

    override suspend fun confirmReservedSeats(id: Long?, reservedSeats: Int?): SuccessMessageResponse =
        serverApi.updateReservedSeats(id, reservedSeats)

    // Leaving is booking no seats.
    override suspend fun leaveJointTrip(id: Long?): SuccessMessageResponse = serverApi.updateReservedSeats(id, 0)
}
