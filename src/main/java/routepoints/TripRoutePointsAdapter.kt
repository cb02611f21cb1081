package routepoints

/** The edited trip's route list: the same adapter as every extra-points list. */
typealias TripRoutePointsAdapter = adapters.RoutePointAdapter
