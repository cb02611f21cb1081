/*
 * Declares tracking of a nullable route point, with state exposed as a flow and as a snapshot.
 */
package app.interactor

import com.priravik.priravik.struct.RoutePointResponse
import kotlinx.coroutines.flow.Flow

interface RoutePointTracker2 {

    fun setRoutePoint(routePoint: RoutePointResponse?)

    fun reset()

    val state: Flow<RoutePointState>

    fun getCurrentState(): RoutePointState?

    fun cancel()

}
