package oc

import android.content.Context
import android.location.Location
import com.carto.core.MapPos
import com.carto.core.MapPosVector
import com.carto.graphics.Color
import com.carto.styles.LineStyleBuilder
import com.carto.styles.MarkerStyleBuilder
import com.carto.vectorelements.Line
import com.carto.vectorelements.Marker
import map.CalculateRepository

/** Styles for the order map's markers and route, and the route element built from them. */
object MapStyles {

    /** The route line style; a color of 0 means the accent color. */
    fun lineStyleBuilder(context: Context, color: Int): LineStyleBuilder = CalculateRepository.lineStyle(context, color)

    /** A marker style with the drawable as its bitmap, sizeDp wide. */
    fun markerStyleBuilder(context: Context, drawableId: Int, sizeDp: Float): MarkerStyleBuilder =
        CalculateRepository.markerStyle(context, drawableId, sizeDp)

    /**
     * The route through the points: a pin on the first (fromIcon) and the last (toIcon) point and a
     * line between them, widthDp wide, that updateRoute later lays along the road path.
     */
    fun createRoute(context: Context, points: List<Location>, fromIcon: Int, toIcon: Int, widthDp: Float): RouteElement {
        val line = Line(MapPosVector().apply { points.forEach { add(it.toMapPos()) } }, lineStyleBuilder(context, 0).apply {
            setWidth(widthDp * context.resources.displayMetrics.density)
        }.buildStyle())
        val pins = points.mapIndexedNotNull { index, location ->
            val icon = when (index) {
                0 -> fromIcon
                points.lastIndex -> toIcon
                else -> return@mapIndexedNotNull null
            }
            Marker(location.toMapPos(), markerStyleBuilder(context, icon, 10f).buildStyle())
        }
        return RouteElement(line, pins).apply { isVisible = points.size > 1 }
    }

    /** Lays the route's line along the path in the color; a route with fewer than two path points is hidden. */
    fun updateRoute(context: Context, route: RouteElement?, path: List<Location>, color: Int) {
        route ?: return
        val poses = MapPosVector()
        path.forEach { poses.add(it.toMapPos()) }
        route.line.setPoses(poses)
        route.line.setStyle(lineStyleBuilder(context, 0).apply { setColor(Color(color)) }.buildStyle())
        route.isVisible = poses.size() > 1
    }

    /** A route drawn on the map: its line and its end pins, shown and hidden together. */
    class RouteElement(val line: Line, val pins: List<Marker>) {
        var isVisible: Boolean
            get() = line.isVisible
            set(value) {
                line.isVisible = value
                pins.forEach { it.isVisible = value }
            }

        /** The box around the line. */
        val bounds get() = line.bounds
    }
}

/** The location as a map position (x is the longitude, y the latitude). */
fun Location.toMapPos(): MapPos = MapPos(longitude, latitude)
