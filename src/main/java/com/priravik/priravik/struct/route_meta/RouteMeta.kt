package com.priravik.priravik.struct.route_meta

/** How a tariff's route is built: one meta per point, and how many points it takes. */
class RouteMeta(
    @JvmField val points: List<PointMeta>? = null,
    val pointsLimit: Int? = null
) {
    fun points() = points
}
