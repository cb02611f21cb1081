package com.priravik.priravik.struct

import android.content.Context

/** A car near the user: where it is, where it heads, and from which zoom the map shows it. */
class DriverPosition(
    val id: Long? = null,
    val driverId: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val bearing: Double = 0.0,
    val category: Int = 0,
    val minZoom: Int = 0,
    val rotationEnabled: Boolean = false,
    val icon: String? = null
) {
    fun id() = id
    fun driverId() = driverId
    fun latitude() = latitude
    fun longitude() = longitude
    fun bearing() = bearing
    fun category() = category
    fun minZoom() = minZoom
    fun isRotatable() = rotationEnabled

    /** The marker picture: the drawable named by icon (0 when there is none). */
    fun iconRes(context: Context): Int = TariffCategory.getIconResId(context, icon)

    fun getIcon(context: Context): Int = iconRes(context)
}
