/*
 * Base fragment that, inside the block it hands to MapInitializer.initialize, adds route, marker
 * and location vector layers to a Carto map view and then puts a hidden route line and a hidden
 * location marker on them. Subclasses start this with initMapView or doOnMapReady, then draw
 * through setRouteElement, updateMarkers, routeLine and locationMarker. Those calls only reach the
 * map once that block has run, because each one looks up a layer that stays null until then.
 * mapInitialized turns true only after the caller's done block returns.
 */
package com.priravik.priravik.feature.map

import android.location.Location
import com.carto.core.MapPos
import com.carto.core.MapPosVector
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.ui.MapView
import com.carto.vectorelements.Line
import com.carto.vectorelements.Marker
import com.priravik.base.R
import location.LocationRequest
import location.LocationState
import kotlinx.coroutines.yield
import map.MapInitializer
import oc.MapStyles

abstract class MapLayerFragment: MapFragmentBase(), LocationRequest {
    /**
     * Null until initMapView's block runs; held so createOverlays can add the location marker to
     * it.
     */
    private var locationLayer: VectorLayer? = null
    /**
     * Empty, hidden line made by createOverlays; subclasses can read it but not replace it.
     */
    protected var routeLine: Line? = null
        private set
    protected var locationMarker: Marker? = null
        private set
    lateinit var mapInitializer: MapInitializer
    /**
     * Volatile so a read through isMapInitialized from another thread sees the write made at the
     * end of the init block.
     */
    @Volatile
    protected var mapInitialized = false
    private var routeLayer: VectorLayer? = null
    private var markerLayer: VectorLayer? = null

    /**
     * Needs routeLayer and locationLayer set first; with a null layer the line or marker is still
     * created but never added to the map.
     */
    private fun createOverlays() {
        routeLine = Line(MapPosVector(), MapStyles.lineStyleBuilder(requireContext(), 0).buildStyle()).apply {
            isVisible = false
        }
        (routeLayer?.dataSource as? LocalVectorDataSource)?.add(routeLine)

        val style = MapStyles.markerStyleBuilder(requireContext(), R.drawable.ic_my_location, 10f).apply {
            setHideIfOverlapped(true)
        }
        // Starts hidden at a default position until a location update moves it and makes it
        // visible.
        locationMarker = Marker(MapPos(), style.buildStyle()).apply {
            isVisible = false
        }
        (locationLayer?.dataSource as? LocalVectorDataSource)?.add(locationMarker)
    }

    protected open fun initMapView(mapView: MapView?, done: suspend () -> Unit) {
        // Returns without calling done when there is no view or the fragment is not attached, so
        // done may never run.
        if (mapView == null || !isMapAvailable()) return
        mapInitializer.initialize(this, mapView, null) {
            val map = mapView
            // All three layers use the map's base projection, so positions in that projection go
            // in unchanged.
            routeLayer = VectorLayer(LocalVectorDataSource(map.options.baseProjection))
            markerLayer = VectorLayer(LocalVectorDataSource(map.options.baseProjection))
            locationLayer = VectorLayer(LocalVectorDataSource(map.options.baseProjection))
            // Added in route, marker, location order, so the location layer ends up last in the
            // map's layer list.
            map.layers.add(routeLayer)
            map.layers.add(markerLayer)
            map.layers.add(locationLayer)
            map.setZoom(17f, 0.0f)
            // Must come after the layers exist, since createOverlays adds to them.
            createOverlays()
            done()
            // Set after done returns, so isMapInitialized still reports false while done runs and
            // stays false if done throws.
            mapInitialized = true
        }
    }

    /**
     * Runs done once the map view's layers are in place (see initMapView). The map can be ready
     * while onCreateView still runs, so done waits one turn of the main thread, until the view is
     * there.
     */
    protected fun doOnMapReady(mapView: MapView?, done: suspend () -> Unit) = initMapView(mapView) {
        yield()
        done()
    }

    /** The map can be set up while the fragment is attached to its screen. */
    protected open fun isMapAvailable(): Boolean = isAdded

    fun isMapInitialized(): Boolean = mapInitialized

    private var routeElement: MapStyles.RouteElement? = null

    protected fun getRouteElement(): MapStyles.RouteElement? = routeElement

    /** Puts the route (its line and pins) on the route layer in place of the previous one. */
    protected fun setRouteElement(route: MapStyles.RouteElement?) {
        // Null before the layers exist; then the old elements are not removed and the new ones not
        // shown, though routeElement is still replaced.
        val dataSource = routeLayer?.dataSource as? LocalVectorDataSource
        routeElement?.let { old ->
            dataSource?.remove(old.line)
            old.pins.forEach { dataSource?.remove(it) }
        }
        // Passing null clears the route; passing the current route removes and re-adds its line
        // and pins.
        routeElement = route
        route?.let { new ->
            dataSource?.add(new.line)
            new.pins.forEach { dataSource?.add(it) }
        }
    }

    /**
     * Empty by default, so subclasses override only the location callbacks they need.
     */
    override fun onLocationUpdated(location: Location?) {}

    override fun onLocationStateChanged(state: LocationState, obj: Any?) {}

    protected fun updateMarkers(list: List<Marker>) {
        (markerLayer?.dataSource as? LocalVectorDataSource)?.apply {
            // Replaces rather than merges: an empty list clears every marker.
            clear()
            list.forEach(::add)
        }
    }
}
