package tracking

import android.location.Location
import com.carto.core.MapPos
import com.carto.ui.MapView
import com.carto.vectorelements.Marker
import utils.ThreadUtils

/**
 * Keeps the car marker on the driver's position as updates come in, and the camera on the car
 * while following is on. Routes longer than maxPoints are not tracked.
 */
class MapTracker(private val mapView: MapView, private val marker: Marker, private val maxPoints: Int) {

    var started = false
        private set
    private var followDriver = false
    private var followEnabled = true
    private var current: Location? = null

    fun setFollowDriver(follow: Boolean) {
        followDriver = follow
    }

    fun setFollowEnabled(enabled: Boolean) {
        followEnabled = enabled
    }

    fun isAnimating(): Boolean = started

    fun getCurrentPosition(): Location? = current

    /**
     * Puts the car at location (turned to its bearing with rotate). Returns null, doing nothing,
     * without a route or with one of more than maxPoints points.
     */
    fun update(location: Location, route: String?, rotate: Boolean): Unit? {
        if (route.isNullOrBlank() || ThreadUtils.decodeRoute(route).size > maxPoints) return null
        started = true
        current = location
        val pos = MapPos(location.longitude, location.latitude)
        marker.setPos(pos)
        if (rotate) marker.setRotation(location.bearing)
        marker.setVisible(true)
        if (followDriver && followEnabled) mapView.setFocusPos(pos, 0.3f)
        return Unit
    }

    fun stop() {
        started = false
    }

    fun release() {
        stop()
        current = null
    }
}
