package geo

import android.location.Location
import app.model.ClosestMapObject
import com.carto.core.MapBounds
import com.carto.core.MapPos
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.ui.MapView
import com.carto.vectorelements.Line
import com.carto.vectorelements.Marker
import com.carto.vectorelements.VectorElement
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.sin

/** The map position as a location (x is the longitude, y the latitude). */
fun MapPos.toLocation(): Location = oc.toLocation(this)

/** Finds map objects near a point: route lines or markers, in metres. */
object GeoUtils {

    fun mapPosOf(longitude: Double, latitude: Double): MapPos = MapPos(longitude, latitude)

    fun locationOf(longitude: Double, latitude: Double): Location = oc.LocationUtils.createLocation(latitude, longitude)

    fun locationOf(pos: MapPos): Location = oc.toLocation(pos)

    fun mapPos(longitude: Double, latitude: Double): MapPos = mapPosOf(longitude, latitude)

    fun createMapPos(longitude: Double, latitude: Double): MapPos = mapPosOf(longitude, latitude)

    /** Both present and at the same coordinates. */
    fun isSamePos(first: MapPos?, second: MapPos?): Boolean =
        first != null && second != null && first.x == second.x && first.y == second.y

    fun location(longitude: Double, latitude: Double): Location = locationOf(longitude, latitude)

    /**
     * The zoom at which bounds fit a view width px wide and height px high (256 px tiles, Web
     * Mercator), a quarter level less to leave a margin; null without a view, bounds or size.
     */
    fun zoomToFit(mapView: MapView?, bounds: MapBounds?, width: Float?, height: Float?): Double? {
        if (mapView == null || bounds == null || width == null || height == null || width <= 0f || height <= 0f) return null
        val density = mapView.resources.displayMetrics.density
        val lonSpan = abs(bounds.max.x - bounds.min.x) / 360.0
        val latSpan = abs(mercatorY(bounds.max.y) - mercatorY(bounds.min.y))
        val zoomX = if (lonSpan > 0) log2(width / density / 256.0 / lonSpan) else Double.MAX_VALUE
        val zoomY = if (latSpan > 0) log2(height / density / 256.0 / latSpan) else Double.MAX_VALUE
        val zoom = min(zoomX, zoomY)
        return if (zoom == Double.MAX_VALUE) null else zoom - 0.25
    }

    /** The latitude's place on the Mercator square, 0..1 from north to south. */
    private fun mercatorY(latitude: Double): Double {
        val sin = sin(Math.toRadians(latitude.coerceIn(-85.0, 85.0)))
        return 0.5 - ln((1 + sin) / (1 - sin)) / (4 * PI)
    }

    fun locationWithBearing(longitude: Double, latitude: Double, bearing: Number): Location =
        locationOf(longitude, latitude).apply { this.bearing = bearing.toFloat() }

    fun toMapPos(location: Location): MapPos = MapPos(location.longitude, location.latitude)

    fun mapPosToLocation(pos: MapPos): Location = oc.toLocation(pos)

    fun markerLocation(marker: Marker): Location = oc.toLocation(marker.geometry.centerPos)

    /** The marker's place as a location, its rotation as the bearing. */
    fun getLocation(marker: Marker): Location = markerLocation(marker).apply { bearing = marker.rotation }

    fun getMarkerPosition(marker: Marker): Location = markerLocation(marker)

    fun createLocation(latitude: Double, longitude: Double): Location = oc.LocationUtils.createLocation(latitude, longitude)

    /** A location with the bearing; the trip screen keeps the car's place this way. */
    fun toMapPos(longitude: Double, latitude: Double, bearing: Double): Location = locationWithBearing(longitude, latitude, bearing)

    /** The point a marker sits at before it is placed: zero. */
    fun getDefaultPoint(): Location = createLocation(0.0, 0.0)

    fun isDefaultLocation(location: Location): Boolean = location.latitude == 0.0 && location.longitude == 0.0

    fun isLocationEmpty(location: Location?): Boolean = location == null || isDefaultLocation(location)

    fun isEmpty(pos: MapPos): Boolean = pos.x == 0.0 && pos.y == 0.0

    /** A placed position (not zero) can be shown on the map. */
    fun isVisible(pos: MapPos): Boolean = !isEmpty(pos)

    /** The route point nearest to location, with its index; null for an empty route. */
    fun findNearest(location: Location, points: List<Location>): Pair<Location, Int?>? =
        points.withIndex().minByOrNull { it.value.distanceTo(location) }?.let { it.value to it.index }

    /** The route's heading in degrees at its point nearest to position (towards the next point). */
    fun getDistance(position: Location, points: List<Location>): Double {
        val index = findNearest(position, points)?.second ?: return 0.0
        val next = points.getOrNull(index + 1) ?: return 0.0
        return points[index].bearingTo(next).toDouble()
    }

    /**
     * Same place when both coordinates agree to the given decimal digits; withBearing also compares
     * the bearings, withAccuracy the accuracies.
     */
    fun isSameLocation(first: Location?, second: Location?, digits: Int, withBearing: Boolean, withAccuracy: Boolean): Boolean {
        if (first == null || second == null) return first == second
        val scale = Math.pow(10.0, digits.toDouble())
        return Math.round(first.latitude * scale) == Math.round(second.latitude * scale) &&
            Math.round(first.longitude * scale) == Math.round(second.longitude * scale) &&
            (!withBearing || first.bearing == second.bearing) &&
            (!withAccuracy || first.accuracy == second.accuracy)
    }

    /**
     * The elements of the map's layers within radius metres of point: lines (route) or markers.
     * With flag, hidden layers and elements are skipped.
     */
    fun findMapObjects(mapView: MapView, point: MapPos, radius: Float, route: Boolean, flag: Boolean): List<Pair<VectorElement, Float>> {
        val found = arrayListOf<Pair<VectorElement, Float>>()
        val layers = mapView.layers
        for (i in 0 until layers.count()) {
            val layer = layers.get(i) as? VectorLayer ?: continue
            if (flag && !layer.isVisible) continue
            val elements = (layer.dataSource as? LocalVectorDataSource)?.all ?: continue
            for (j in 0 until elements.size().toInt()) {
                val element = elements.get(j)
                if (flag && !element.isVisible) continue
                val distance = when {
                    route && element is Line -> distanceToLine(point, element)
                    !route && element is Marker -> distance(point, element.geometry.centerPos)
                    else -> null
                } ?: continue
                if (distance <= radius) found.add(element to distance)
            }
        }
        return found
    }

    /** The nearest of the found objects, null when none was found. */
    fun getClosestMapObject(objects: List<Pair<VectorElement, Float>>): ClosestMapObject? =
        objects.minByOrNull { it.second }?.let { ClosestMapObject() }

    /** The nearest object and its distance in whole metres; (null, null) when none was found. */
    fun toClosestMapObjectData(point: MapPos, objects: List<Pair<VectorElement, Float>>): Pair<ClosestMapObject?, Int?> {
        val nearest = objects.minByOrNull { it.second } ?: return null to null
        return ClosestMapObject() to nearest.second.toInt()
    }

    /** Both present and at the same coordinates. */
    fun isSameLocation(first: Location?, second: Location?): Boolean =
        first != null && second != null && first.latitude == second.latitude && first.longitude == second.longitude

    private fun distance(a: MapPos, b: MapPos): Float {
        val result = FloatArray(1)
        Location.distanceBetween(a.y, a.x, b.y, b.x, result)
        return result[0]
    }

    /** The distance to the nearest vertex of the line (the lines drawn here are dense routes). */
    private fun distanceToLine(point: MapPos, line: Line): Float? {
        val poses = line.poses
        return (0 until poses.size().toInt()).minOfOrNull { distance(point, poses.get(it)) }
    }
}
