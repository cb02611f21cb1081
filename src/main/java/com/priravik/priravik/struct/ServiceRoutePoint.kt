package com.priravik.priravik.struct

import com.priravik.priravik.struct.route_meta.PointMeta

/** A route row with no address (e.g. "order without an address"), named by its text. */
class ServiceRoutePoint(
    private val name: String? = null,
    private val response: RoutePointResponse? = null,
    private val meta: PointMeta? = null
) : JsonParcelable() {
    fun getName() = name
    fun response() = response
    fun meta() = meta

    companion object {
        @JvmField val CREATOR = Creator(ServiceRoutePoint::class.java)
    }
}
