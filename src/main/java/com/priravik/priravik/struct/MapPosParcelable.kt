package com.priravik.priravik.struct

import com.carto.core.MapPos

/** A map position kept in a Bundle (the map's MapPos is not Parcelable). */
class MapPosParcelable(
    val x: Double = 0.0,
    val y: Double = 0.0
) : JsonParcelable() {

    val pos: MapPos get() = MapPos(x, y)

    companion object {
        fun from(pos: MapPos) = MapPosParcelable(pos.x, pos.y)

        @JvmField val CREATOR = Creator(MapPosParcelable::class.java)
    }
}
