package app.analytics

import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint

/**
 * The order panel's options and the adding of a route point.
 */
interface OrderPanelTracker {

    fun trackChangeOption(option: Option?)

    fun trackAddMarkResult(index: Int, response: RoutePointResponse?, addressResult: List<RoutePoint>?)

    fun cancelAddMark()

    fun trackAddAddress()
}
