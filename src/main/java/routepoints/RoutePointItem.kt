package routepoints

import com.priravik.priravik.struct.route_meta.RoutePoint

/** One row of the edited trip's route list: the point as the route shows it. */
class RoutePointItem(val point: RoutePoint) {

    /** Whether the point has an address. */
    fun isFilled(): Boolean = point.response != null
}
