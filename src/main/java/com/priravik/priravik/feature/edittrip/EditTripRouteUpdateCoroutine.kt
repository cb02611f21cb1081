/*
 * Applies a route point change at the index to the view model, then to the fragment tagged
 * edit_route if it is an EditRouteDialog.
 */
package com.priravik.priravik.feature.edittrip

import com.priravik.priravik.feature.route.EditRouteDialog
import com.priravik.priravik.struct.RoutePointResponse

suspend fun EditTripActivity.routeUpdateCoroutine(index: Int, routePoint: RoutePointResponse) {
    tripRoutePointsViewModel.updateRoutePoint(index, routePoint)
    (supportFragmentManager.findFragmentByTag("edit_route") as? EditRouteDialog)?.updatePoint(index, routePoint)
}
