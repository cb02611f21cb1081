package oc

import android.content.Context
import android.location.Location
import androidx.lifecycle.LifecycleOwner
import com.carto.core.MapBounds
import com.carto.core.MapPos
import com.carto.core.ScreenBounds
import com.carto.core.ScreenPos
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.vectorelements.Line
import app.model.OrderMapFocus
import com.carto.ui.MapView

/**
 * Moves a screen's map camera: to the focus the screen asks for, to the rider's position, or over
 * the route drawn on the map. In Pin mode the camera follows the rider until the map is tapped.
 */
class MapCameraController(
    private val owner: LifecycleOwner,
    private val context: Context,
    private var mapView: MapView?
) {
    /** Pin: one point is picked under the centre pin. Route: the route is shown and the camera stays. */
    enum class MapMode { Pin, Route }

    private var mode = MapMode.Pin
    private var userLocation: Location? = null
    private var lastLocation: Location? = null
    private var followUser = true
    private var objectsSearchEnabled = false
    private var poiEnabled = false

    fun setMapMode(mode: MapMode) {
        this.mode = mode
    }

    /** Moves to the focus location, at its zoom when it has one; animated unless it says otherwise. */
    fun focus(focus: OrderMapFocus?) {
        val location = focus?.location ?: return
        val duration = if (focus.animate == false) 0f else 0.5f
        mapView?.setFocusPos(location.toMapPos(), duration)
        focus.zoom?.let { mapView?.setZoom(it, duration) }
        followUser = false
    }

    fun onUserLocationChanged(location: Location?) {
        userLocation = location ?: return
        if (mode == MapMode.Pin && followUser && lastLocation == null) {
            moveTo(location.toMapPos())
        }
    }

    /** A place to show: the camera goes there in Pin mode. */
    fun onLastLocationChanged(location: Location?) {
        lastLocation = location ?: return
        if (mode == MapMode.Pin) moveTo(location.toMapPos())
    }

    /** To the rider's position (or the last place shown) at street zoom. */
    fun focusPosition() {
        val location = userLocation ?: lastLocation ?: return
        mapView?.setFocusPos(location.toMapPos(), 0.5f)
        mapView?.setZoom(STREET_ZOOM, 0.5f)
    }

    /** Fits the visible route lines on the map into the view. */
    fun focusRoute() {
        val view = mapView ?: return
        var bounds: MapBounds? = null
        val layers = view.layers
        for (i in 0 until layers.count()) {
            val elements = ((layers.get(i) as? VectorLayer)?.dataSource as? LocalVectorDataSource)?.all ?: continue
            for (j in 0 until elements.size().toInt()) {
                val line = elements.get(j) as? Line ?: continue
                if (!line.isVisible || line.poses.size() < 2) continue
                val b = line.bounds
                bounds = bounds?.let {
                    MapBounds(
                        MapPos(minOf(it.min.x, b.min.x), minOf(it.min.y, b.min.y)),
                        MapPos(maxOf(it.max.x, b.max.x), maxOf(it.max.y, b.max.y))
                    )
                } ?: b
            }
        }
        bounds ?: return
        view.moveToFitBounds(bounds, ScreenBounds(ScreenPos(0f, 0f), ScreenPos(view.width.toFloat(), view.height.toFloat())), false, 0.5f)
    }

    /** The rider picked a point: the camera stops following their position. */
    fun onMapClicked(pos: MapPos) {
        followUser = false
    }

    fun moveTo(pos: MapPos?) {
        pos ?: return
        mapView?.setFocusPos(pos, 0.3f)
    }

    fun setObjectsSearchEnabled(enabled: Boolean) {
        objectsSearchEnabled = enabled
    }

    fun setPoiEnabled(enabled: Boolean) {
        poiEnabled = enabled
    }

    fun release() {
        mapView = null
    }

    companion object {
        const val STREET_ZOOM = 17f
    }
}
