/*
 * Declares suspending calls that pass route points and device location updates to a tracker.
 */
package app.interactor

import android.location.Location
import com.priravik.priravik.struct.RoutePointResponse

interface RoutePointTracker {
    suspend fun addRoutePoint(point: RoutePointResponse?)

    suspend fun updateLocation(location: Location)
}
