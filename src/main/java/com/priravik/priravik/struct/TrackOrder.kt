package com.priravik.priravik.struct

import android.content.Context

/**
 * Where a trip's car is now: position and heading, the encoded route lines (the ride, and the
 * driver's way to the pickup), the route's points and the cars around.
 */
class TrackOrder(
    val orderId: Long? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val bearing: Double? = null,
    val statusIcon: String? = null,
    val driverPositions: List<DriverPosition>? = null,
    private val route: String? = null,
    private val driverRoute: String? = null,
    private val points: List<Point>? = null,
    private val rotation: Boolean? = null,
    private val animationDuration: Long? = null
) {
    fun route() = route
    fun driverRoute() = driverRoute
    fun points() = points

    /** Whether the car marker turns with the car. */
    fun hasRotation() = rotation == true

    /** How long the car takes to move to its new position on the map (default: 1 s). */
    fun getAnimationDuration(context: Context): Long = animationDuration ?: 1000L

    class Point(
        private val latitude: Double? = null,
        private val longitude: Double? = null
    ) {
        fun latitude() = latitude
        fun longitude() = longitude
    }
}
