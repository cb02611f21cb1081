/*
 * Replaces the route point at an index with a service point. It clears the panel state's entry,
 * stores the service point in the route view model, and then notifies the adapter.
 */
package com.priravik.priravik.feature.order

import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.route_meta.RoutePoint

internal class ServiceRoutePointCoroutine(
    private val fragment: OrderPanelFragment,
    private val index: Int,
    private val point: ServiceRoutePoint,
    private val response: RoutePointResponse,
    private val points: List<RoutePoint>?
) {

    suspend operator fun invoke() {
        with(fragment) {
            routePointsState.clearRoutePoint(index)
            routePointsViewModel.setServiceRoutePoint(index, point)
            // Unlike RoutePointUpdateCoroutine, this path leaves the order view model and the edit
            // dialog untouched.
            routePointsAdapter.onRoutePointChanged(index, response, points)
        }
    }
}
