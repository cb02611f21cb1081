package oc

import android.location.Location
import com.carto.core.MapPos
import com.carto.vectorelements.VectorElement

/** Distances and checks on locations, in metres. */
object LocationUtils {

    fun positionOf(element: VectorElement?): MapPos? = oc.positionOf(element)

    fun toLocation(pos: MapPos): Location = oc.toLocation(pos)

    fun isZero(location: Location): Boolean = location.latitude == 0.0 && location.longitude == 0.0

    fun createLocation(latitude: Double, longitude: Double): Location = Location("").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    /** Metres between the two; throws when either is missing (callers catch it). */
    fun distance(from: Location?, to: Location?): Float = from!!.distanceTo(to!!)

    /** Within km kilometres of each other. */
    fun isNear(first: Location, second: Location, km: Int): Boolean = first.distanceTo(second) <= km * 1000f

    /** Both coordinates present, in range, and not the zero point. */
    fun isValidCoordinates(latitude: Double?, longitude: Double?): Boolean =
        latitude != null && longitude != null && latitude in -90.0..90.0 && longitude in -180.0..180.0 &&
            !(latitude == 0.0 && longitude == 0.0)
}

/** The map position as a location (x is the longitude, y the latitude). */
fun toLocation(pos: MapPos): Location = LocationUtils.createLocation(pos.y, pos.x)

/** Where the map element sits (its geometry's centre), or null without an element. */
fun positionOf(element: VectorElement?): MapPos? = element?.geometry?.centerPos

/** No position, or the zero one (a marker not placed yet). */
fun isZero(pos: MapPos?): Boolean = pos == null || (pos.x == 0.0 && pos.y == 0.0)
