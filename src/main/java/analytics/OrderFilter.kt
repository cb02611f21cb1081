package analytics

import com.priravik.priravik.struct.RoutePointResponse

/**
 * Tells whether an order's price goes with its bOrder event (REVENUE, CURRENCY): only for a route
 * whose points are all set, the route the price was calculated for.
 */
class OrderFilter {
    fun isRevenueShown(route: List<RoutePointResponse?>?): Boolean =
        !route.isNullOrEmpty() && route.all { it != null }
}
