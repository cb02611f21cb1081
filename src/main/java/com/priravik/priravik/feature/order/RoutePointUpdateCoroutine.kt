/*
 * Writes one resolved route point at the given index into the order panel's holders in turn: the
 * panel state, the route view model, the order view model, an open edit-route dialog and the list
 * adapter.
 */
package com.priravik.priravik.feature.order

import com.priravik.priravik.feature.route.EditRouteDialog
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint

internal class RoutePointUpdateCoroutine(
    private val fragment: OrderPanelFragment,
    private val index: Int,
    private val response: RoutePointResponse,
    private val points: List<RoutePoint>?
) {

    suspend operator fun invoke() {
        with(fragment) {
            routePointsState.setRoutePoint(index, response)
            routePointsViewModel.updateRoutePoint(index, response)
            viewModel.setRoutePoint(index, response, false)
            (childFragmentManager.findFragmentByTag("edit_route") as? EditRouteDialog)?.updatePoint(index, response)
            routePointsAdapter.onRoutePointChanged(index, response, points)
        }
    }
}
