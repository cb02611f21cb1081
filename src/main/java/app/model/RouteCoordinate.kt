package app.model

/** A point of a joint-trip search. */
class RouteCoordinate(
    val latitude: Double? = null,
    val longitude: Double? = null
)
