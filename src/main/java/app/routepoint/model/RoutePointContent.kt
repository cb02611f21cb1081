/*
 * Immutable value describing a route point's title, subtitle, point count and service-point flag,
 * with a hand-written string form.
 */
package app.routepoint.model

data class RoutePointContent(
    val title: String,
    val subtitle: String,
    val pointsCount: Int,
    val isServicePoint: Boolean
) {
    override fun toString(): String =
        "ToRoutePointContent(title=$title, subtitle=$subtitle, pointsCount=$pointsCount, isServicePoint=$isServicePoint)"
}
