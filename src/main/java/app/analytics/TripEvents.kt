/*
 * Callbacks marking a trip flow: opening, steps, screens, cancel or confirm, route, price, start,
 * finish and save errors.
 */
package app.analytics

import com.priravik.priravik.struct.RoutePointResponse

interface TripEvents {
    fun tripOpened()
    fun tripStep(step: Int)
    fun tripScreen(screen: String)
    fun tripCount(count: Int)
    fun tripCancel()
    fun tripConfirm()
    fun tripRoute(route: List<RoutePointResponse?>, tripId: Int)
    fun tripPrice(tripId: Long?, price: String)
    fun tripStart()
    fun tripFinish()
    fun tripSaveError()
}
