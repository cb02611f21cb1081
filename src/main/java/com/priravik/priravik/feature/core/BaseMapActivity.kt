package com.priravik.priravik.feature.core

import android.graphics.Point
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.carto.core.MapPos
import com.carto.core.MapPosVector
import com.carto.core.Variant
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.styles.MarkerStyleBuilder
import com.carto.ui.MapView
import com.carto.utils.BitmapUtils
import com.carto.vectorelements.Line
import com.carto.vectorelements.Marker
import com.priravik.base.R
import com.priravik.priravik.struct.DriverPosition
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status
import com.priravik.priravik.ui.widgets.SnowFlake
import com.priravik.tools.MiUiHelper
import tracking.MapTracker
import controls.MarkerAnimator
import app.extensions.ViewUtils
import location.LocationRequest
import location.LocationState
import map.CalculateRepository
import geo.GeoUtils
import oc.LocationUtils
import map.MapInitializer
import utils.ThemeProvider
import utils.ThreadUtils
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Base activity for map screens.
 * Sets up the map layers and draws route, car and driver markers.
 */
abstract class BaseMapActivity : BaseActivity2(), LocationRequest {

    // Shared map marker and layer ownership for subclasses.
    protected var carMarker: Marker? = null
        private set
    protected var myLocationMarker: Marker? = null
        private set
    /**
     * Despite the name, holds the route point markers built by updateRouteMarkers; it stays null
     * until createMapObjects assigns an empty list, so route updates before that add nothing.
     */
    protected var driverMarkers: MutableList<Marker>? = null
        private set
    /**
     * One animator per drawn driver marker; the driver id and category stored as marker metadata
     * are how updateDriverMarkers matches incoming positions to these entries.
     */
    private var markerAnimators: MutableList<MarkerAnimator>? = ArrayList()
    protected var routeLayer: VectorLayer? = null
    protected var routeLine: Line? = null
        private set
    protected var lastLocation: Location? = null
    /**
     * Set by updateRouteMarkers from the first route marker and placed before the decoded route
     * points when drawRoute builds the line.
     */
    protected var startLocation: Location? = null
        private set
    /**
     * Set from the last route marker only when there are at least two markers, so a single point
     * leaves it null and the line gets no appended end.
     */
    protected var endLocation: Location? = null
        private set
    protected var mapTracker: MapTracker? = null
    /**
     * Created in onCreate; drives the repeating ZoomRunnable, and stopZoomAnimation clears every
     * callback on it.
     */
    protected var handler: Handler? = null
        private set
    @Volatile
    protected var mapReady = false

    lateinit var mapInitializer: MapInitializer

    protected var loaded = false
    protected var mapContainer: ViewGroup? = null

    /**
     * Kept apart from handler so stopZoomAnimation, which empties handler completely, does not
     * cancel the snow loop; onDestroy clears both.
     */
    private val uiHandler = Handler()
    private lateinit var snowRunnable: Runnable

    protected var routeMarkerLayer: VectorLayer? = null
    protected var driverLayer: VectorLayer? = null
    protected var carLayer: VectorLayer? = null
    protected var locationLayer: VectorLayer? = null
    /**
     * Initial zoom applied in initMapView and the threshold compared with each position's minZoom
     * when choosing which drivers to draw.
     */
    protected var zoomLevel = 17.0
    /**
     * Last driver list received; whether it is empty decides if updateDriverMarkers does a full
     * rebuild or an incremental diff.
     */
    protected val driverPositions = mutableListOf<DriverPosition>()

    protected open fun onMapCreated() {}
    protected open fun onMapPrepared() {}
    protected open fun onMapStateChanged(movingUp: Boolean) {}

    /**
     * Full rebuild: clears all animators and every element on driverLayer, then makes a marker for
     * each position whose minZoom is at or below zoomLevel. Example: with zoomLevel 17, a position
     * with minZoom 15 is drawn and one with minZoom 18 is skipped.
     */
    protected fun refreshDriverMarkers(mapView: MapView?) {
        if (mapView == null || !isAlive) {
            return
        }
        markerAnimators?.clear()
        (driverLayer?.dataSource as? LocalVectorDataSource)?.clear()
        // Returning here leaves driverLayer empty when no positions are stored.
        if (driverPositions.isEmpty()) {
            return
        }
        driverPositions.forEach { position ->
            if (zoomLevel >= position.minZoom()) {
                // The position, bearing and the metadata set next are applied after creation;
                // updateDriverMarkers later reads that metadata to match and compare markers.
                val marker = Marker(MapPos(), CalculateRepository.markerStyle(this, position.iconRes(this), 12f).buildStyle())
                marker.setMetaDataElement("META_MARKER_CATEGORY", Variant(position.category().toString()))
                marker.setPos(GeoUtils.mapPosOf(position.longitude(), position.latitude()))
                marker.setRotation(position.bearing().toFloat())
                marker.setVisible(true)
                position.driverId()?.let { marker.setMetaDataElement("META_MARKER_DRIVER_ID", Variant(it)) }
                markerAnimators?.add(MarkerAnimator(marker))
            }
        }
        // Markers reach the layer only after every animator has been built.
        markerAnimators?.forEach { animator ->
            (driverLayer?.dataSource as? LocalVectorDataSource)?.add(animator.marker())
        }
    }

    /**
     * Converts route points to locations, refreshes the route point markers, then draws the line
     * from startLocation through the decoded order route to endLocation. Everything runs in
     * runCatching, so an exception anywhere is swallowed and the remaining steps are skipped.
     */
    protected fun drawRoute(
        mapView: MapView?,
        addressList: List<RoutePointResponse?>?,
        order: TrackOrder?
    ) {
        if (mapView == null || !isAlive) {
            return
        }
        runCatching {
            val locationList = ArrayList<Location?>()
            val points = addressList
            // A non-empty address list takes priority; the order's own points are used only when
            // it is null or empty.
            if (points != null && points.isNotEmpty()) {
                for (item in points) {
                    // A missing or zero coordinate adds a null entry rather than being dropped, so
                    // the list keeps one entry per input point. Example: three points with a
                    // middle latitude of 0.0 give [location, null, location].
                    if (item != null && item.latitude() != null && item.longitude() != null && item.latitude() != 0.0 && item.longitude() != 0.0) {
                        val lng = item.longitude()!!
                        val lat = item.latitude()!!
                        locationList.add(GeoUtils.locationOf(lng, lat))
                    } else {
                        locationList.add(null)
                    }
                }
            } else if (order?.points() != null) {
                order.points()?.let { points ->
                    if (points.isNotEmpty()) {
                        for (point in points) {
                            if (point.latitude() != null && point.longitude() != null && point.latitude() != 0.0 && point.longitude() != 0.0) {
                                val lng = point.longitude()!!
                                val lat = point.latitude()!!
                                locationList.add(GeoUtils.locationOf(lng, lat))
                            } else {
                                locationList.add(null)
                            }
                        }
                    }
                }
            }
            // Route markers are refreshed before the line check, so start and end locations
            // reflect this call's points even when the line ends up hidden.
            updateRouteMarkers(mapView, locationList)
            // The line is hidden when there is no order, the order has no encoded route, or fewer
            // than two entries were collected, with null entries counted.
            if (order == null || order.route().isNullOrEmpty() || locationList.size < 2) {
                routeLine?.setVisible(false)
                return@runCatching
            }
            val lineLocations = ArrayList<Location?>()
            startLocation?.let { start ->
                lineLocations.add(start)
            }
            // Decoded route points sit between the start and end marker positions; either end is
            // omitted when it is null.
            lineLocations.addAll(ThreadUtils.decodeRoute(order.route() ?: ""))
            endLocation?.let { end ->
                lineLocations.add(end)
            }
            CalculateRepository.drawRouteLine(this, routeLine, lineLocations)
        }
    }

    /**
     * Cancels any running zoom first so an earlier loop does not keep stepping alongside the new
     * one, then runs the first step at once.
     */
    protected fun startZoomAnimation(mapView: MapView?, zoomIn: Boolean) {
        if (mapView == null || !isAlive) {
            return
        }
        stopZoomAnimation(mapView)
        ZoomRunnable(mapView, zoomIn, this).run()
    }

    protected fun stopZoomAnimation(mapView: MapView?) {
        if (mapView == null || !isAlive) {
            return
        }
        // Passing null removes every pending callback and message on handler, not only zoom steps.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Dims and disables zoom-out at the minimum zoom and zoom-in at the maximum, otherwise
     * restores both to alpha 0.9. The test is an exact equality with the range bound.
     */
    protected fun updateZoomButtons(mapView: MapView?, zoomIn: View, zoomOut: View) {
        if (mapView == null || !isAlive) {
            return
        }
        if (mapView.zoom == mapView.options.zoomRange.min) {
            // Acting only while the button is still enabled stops the zoom loop once when the
            // bound is reached, ending a continuous zoom at the limit.
            if (zoomOut.isEnabled) {
                zoomOut.alpha = 0.5f
                zoomOut.isEnabled = false
                stopZoomAnimation(mapView)
            }
        } else {
            zoomOut.alpha = 0.9f
            zoomOut.isEnabled = true
        }
        if (mapView.zoom == mapView.options.zoomRange.max) {
            if (zoomIn.isEnabled) {
                zoomIn.alpha = 0.5f
                zoomIn.isEnabled = false
                stopZoomAnimation(mapView)
            }
        } else {
            zoomIn.alpha = 0.9f
            zoomIn.isEnabled = true
        }
    }

    /**
     * Only restyles the existing carMarker, so createMapObjects must have run first. A null
     * location keeps the previous position while style, rotation and visibility still change.
     */
    protected fun updateCarMarker(mapView: MapView?, location: Location?, drawableId: Int, bearing: Float) {
        if (mapView == null || carMarker == null || !isAlive) {
            return
        }
        val builder = MarkerStyleBuilder()
        builder.setAnchorPoint(0.0f, 0.0f)
        // 12 dp converted to pixels for the current screen, e.g. 36 at density 3.
        builder.setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, resources.displayMetrics))
        try {
            builder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(ThreadUtils.drawableToBitmap(ContextCompat.getDrawable(this, drawableId))))
        } catch (e: Throwable) {
            e.printStackTrace()
            builder.setSize(0.0f)
        }
        carMarker?.setStyle(builder.buildStyle())
        location?.let { loc ->
            carMarker?.setPos(GeoUtils.toMapPos(loc))
        }
        carMarker?.setRotation(bearing)
        carMarker?.setVisible(true)
    }

    /**
     * Diffs an incoming driver list against the drawn markers. An empty stored list triggers a
     * full rebuild, an empty incoming list clears everything; otherwise each position moves,
     * replaces or creates a marker matched by driver id, and markers whose ids are absent are
     * removed.
     */
    protected fun updateDriverMarkers(
        mapView: MapView?,
        addressList: MutableList<DriverPosition>?,
        animated: Boolean
    ) {
        if (mapView == null || !isAlive) {
            return
        }
        if (driverPositions.isEmpty()) {
            if (addressList != null && addressList.isNotEmpty()) {
                driverPositions.addAll(addressList)
                refreshDriverMarkers(mapView)
            }
            return
        }
        // Clears the layer and the stored list but not markerAnimators; the next non-empty list
        // then takes the rebuild path above, which clears the animators.
        if (addressList == null || addressList.isEmpty()) {
            driverPositions.clear()
            (driverLayer?.dataSource as? LocalVectorDataSource)?.clear()
            return
        }
        // Copied before the loop below removes entries from addressList, so the stored list keeps
        // positions hidden by zoom.
        val newPositions = ArrayList(addressList)
        val iterator = addressList.iterator()
        while (iterator.hasNext()) {
            val position = iterator.next()
            // Removal happens on the caller's own list, so these positions also count as absent in
            // the removal pass further down and their markers are taken off.
            if (zoomLevel < position.minZoom()) {
                iterator.remove()
                continue
            }
            var exists = false
            // Iterates a snapshot because a category change removes the animator from
            // markerAnimators inside this loop.
            val currentList = ArrayList(markerAnimators ?: ArrayList())
            for (animator in currentList) {
                val metaId = animator.marker().getMetaDataElement("META_MARKER_DRIVER_ID").string
                // A position without a driver id matches no animator, so it gets a new marker on
                // every call.
                if (position.driverId() != null) {
                    val posId = position.driverId()
                    if (posId != null && metaId == posId) {
                        val metaCategory = animator.marker().getMetaDataElement("META_MARKER_CATEGORY")
                        // A changed category removes the old marker and leaves exists false, so a
                        // fresh marker with the new icon is created below.
                        if (position.category().toString() != metaCategory.string) {
                            if (animator.isAnimating()) {
                                animator.stop(false)
                            }
                            animator.marker().setVisible(false)
                            (driverLayer?.dataSource as? LocalVectorDataSource)?.remove(animator.marker())
                            markerAnimators?.remove(animator)
                        } else {
                            position.isRotatable()
                            val newLocation = GeoUtils.locationWithBearing(position.longitude(), position.latitude(), position.bearing())
                            // The animator's in-flight position is preferred; the marker's drawn
                            // centre is the fallback when no animation has run.
                            val previousLocation = animator.currentLocation()
                                ?: GeoUtils.mapPosToLocation(animator.marker().geometry.centerPos)
                            // An unchanged position leaves any running animation alone but still
                            // counts the driver as found.
                            if (!GeoUtils.isSameLocation(newLocation, previousLocation, 6, !animator.isAnimating(), false)) {
                                if (animator.isAnimating()) {
                                    animator.stop(false)
                                }
                                val previousBearing = animator.marker().rotation
                                var calculatedBearing = ThreadUtils.bearing(
                                    GeoUtils.markerLocation(animator.marker()).latitude,
                                    GeoUtils.markerLocation(animator.marker()).longitude,
                                    position.latitude(),
                                    position.longitude()
                                ).toFloat()
                                // A zero bearing while the marker is rotated is treated as no
                                // direction, so the negated previous rotation is used and the
                                // negation below restores it. Example: previous 30 gives -30 here
                                // and a result of 30.
                                if (calculatedBearing == 0f && previousBearing != 0f) {
                                    calculatedBearing = previousBearing * -1
                                }
                                // The computed bearing is negated before use as the marker
                                // rotation; non-rotatable positions end at rotation 0.
                                val resultBearing = if (position.isRotatable()) calculatedBearing * -1 else 0f
                                val previousLatLng = GeoUtils.mapPosToLocation(animator.marker().geometry.centerPos)
                                val nextLatLng = GeoUtils.locationOf(position.longitude(), position.latitude())
                                animator.animate(
                                    MarkerAnimator.AnimationParams(
                                        previousBearing,
                                        resultBearing,
                                        previousLatLng,
                                        nextLatLng,
                                        1500,
                                        7000
                                    )
                                )
                            }
                            exists = true
                            // Stops at the first animator carrying this driver id.
                            break
                        }
                    }
                }
            }
            // Reached for a new driver id, a changed category, or a position without an id; no
            // animator is recorded when createDriverMarker returns null.
            if (!exists) {
                val marker = createDriverMarker(mapView, position)
                (driverLayer?.dataSource as? LocalVectorDataSource)?.add(marker)
                marker?.let {
                    markerAnimators?.add(MarkerAnimator(it))
                }
            }
        }
        // Drop markers of drivers that are no longer in the list.
        val animatorIterator = markerAnimators?.iterator()
        while (animatorIterator != null && animatorIterator.hasNext()) {
            val currentAnimator = animatorIterator.next()
            var exists = false
            val metaId = currentAnimator.marker().getMetaDataElement("META_MARKER_DRIVER_ID").string
            // Matching here is by driver id only; category changes were already handled in the
            // first pass.
            for (model in addressList) {
                val modelId = model.driverId()
                if (modelId != null && metaId == modelId) {
                    exists = true
                    break
                }
            }
            if (!exists) {
                currentAnimator.stop(false)
                (driverLayer?.dataSource as? LocalVectorDataSource)?.remove(currentAnimator.marker())
                animatorIterator.remove()
            }
        }
        // The stored list becomes the unfiltered copy, including positions currently hidden by
        // zoom.
        driverPositions.clear()
        driverPositions.addAll(newPositions)
    }

    /**
     * Builds the same marker as refreshDriverMarkers but adds it to no layer and creates no
     * animator; the caller does both.
     */
    protected fun createDriverMarker(mapView: MapView?, position: DriverPosition): Marker? {
        if (mapView == null || !isAlive) {
            return null
        }
        val marker = Marker(MapPos(), CalculateRepository.markerStyle(this, position.iconRes(this), 12f).buildStyle())
        marker.setMetaDataElement("META_MARKER_CATEGORY", Variant(position.category().toString()))
        marker.setPos(GeoUtils.mapPosOf(position.longitude(), position.latitude()))
        marker.setRotation(position.bearing().toFloat())
        marker.setVisible(true)
        position.driverId()?.let { marker.setMetaDataElement("META_MARKER_DRIVER_ID", Variant(it)) }
        return marker
    }

    /**
     * Replaces the route point markers with ones built from addressList and derives startLocation
     * from the first and endLocation from the last. Example: one marker sets startLocation and
     * clears endLocation; three markers use the first and third.
     */
    protected fun updateRouteMarkers(mapView: MapView?, addressList: List<Location?>?) {
        if (mapView == null || !isAlive) {
            return
        }
        // A copy is kept because the clear below would otherwise empty the list needed to remove
        // the old markers from the layer.
        val previousMarkers = driverMarkers?.let { ArrayList(it) } ?: ArrayList()
        driverMarkers?.clear()
        driverMarkers?.addAll(CalculateRepository.createRouteMarkers(this, addressList))
        val firstMarker = driverMarkers?.firstOrNull()
        startLocation = firstMarker?.let {
            LocationUtils.positionOf(it)?.let { loc -> LocationUtils.toLocation(loc) }
        }
        val lastMarker = driverMarkers?.let { markers ->
            if (markers.size > 1) markers.lastOrNull() else null
        }
        endLocation = lastMarker?.let {
            LocationUtils.positionOf(it)?.let { loc -> LocationUtils.toLocation(loc) }
        }
        // New markers are added before the old ones are removed; with any other data source type
        // neither step runs, though driverMarkers has already changed.
        if (routeMarkerLayer?.dataSource is LocalVectorDataSource) {
            driverMarkers?.forEach { marker ->
                (routeMarkerLayer?.dataSource as? LocalVectorDataSource)?.add(marker)
            }
            previousMarkers.forEach { marker ->
                (routeMarkerLayer?.dataSource as LocalVectorDataSource).remove(marker)
            }
        }
    }

    /**
     * Must run after initMapView has created the layers, otherwise the objects are created but
     * added to no layer. The location marker, car marker and route line all start hidden.
     */
    protected fun createMapObjects(mapView: MapView?) {
        if (mapView == null || !isAlive) {
            return
        }
        myLocationMarker = Marker(
            MapPos(),
            CalculateRepository.markerStyle(this, R.drawable.ic_my_location, 10f).buildStyle()
        )
        myLocationMarker?.setVisible(false)
        (locationLayer?.dataSource as? LocalVectorDataSource)?.add(myLocationMarker)

        carMarker = Marker(
            MapPos(),
            CalculateRepository.markerStyle(this, R.drawable.ic_near_car, 12f).buildStyle()
        )
        carMarker?.setVisible(false)
        (carLayer?.dataSource as? LocalVectorDataSource)?.add(carMarker)

        routeLine = Line(MapPosVector(), CalculateRepository.lineStyle(this, 0).buildStyle())
        routeLine?.setVisible(false)
        (routeLayer?.dataSource as? LocalVectorDataSource)?.add(routeLine)

        // Assigning the empty list here is what lets updateRouteMarkers store markers at all.
        driverMarkers = ArrayList()
    }

    /**
     * Each run zooms one level over 0.6 s and reposts itself after 600 ms, so zooming continues
     * until the handler is cleared; with a null handler only a single step happens.
     */
    class ZoomRunnable(
        private val mapView: MapView,
        private val zoomIn: Boolean,
        private val activity: BaseMapActivity
    ) : Runnable {

        override fun run() {
            mapView.zoom(if (zoomIn) 1.0f else -1.0f, 0.6f)
            activity.handler?.postDelayed(this, 600)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before any zoom animation, since ZoomRunnable posts nothing while it is null.
        handler = Handler()
        // On MIUI from API 23 with a light theme, the status bar gets dark icons; the assignment
        // replaces any other system UI flags set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MiUiHelper.isMiUi() && !ThemeProvider.getInstance().isDarkTheme()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Releases the tracker and drops the marker references before super; running animators are
     * stopped and the animator list cleared.
     */
    override fun onDestroy() {
        locationCenter.removeListener(this)
        stopZoomAnimation(null)
        handler?.removeCallbacksAndMessages(null)
        uiHandler.removeCallbacksAndMessages(null)
        mapTracker?.release()
        mapTracker = null
        carMarker = null
        myLocationMarker = null
        routeLine = null
        driverMarkers?.clear()
        driverMarkers = null
        markerAnimators?.forEach { animator ->
            animator.stop(false)
        }
        markerAnimators?.clear()
        super.onDestroy()
    }

    override fun onLocationUpdated(location: Location?) {}

    override fun onStop() {
        // Location updates stop whenever the screen stops; nothing in this class registers the
        // listener again on start.
        locationCenter.removeListener(this)
        super.onStop()
    }

    /**
     * Returns the order's route while riding, its driverRoute for any status that is neither
     * finished nor canceled, and an empty string otherwise or when either argument is null.
     */
    protected fun getStatusText(rideStatus: Status?, res: TrackOrder?): String {
        var text = ""
        if (rideStatus == null || res == null) {
            return text
        }
        if (rideStatus.isRiding()) {
            text = res.route()?: ""
        } else if (!(rideStatus.isFinished() || rideStatus.isCanceled())) {
            text = res.driverRoute()?: ""
        }
        return text
    }

    /**
     * Fades the view out over 500 ms after a 2 s delay, then runs task, which by default hides the
     * view; passing null only fades it.
     */
    fun hideOsmCopyright(
        view: View?,
        task: Runnable? = Runnable {
            ViewUtils.hide(view)
        }
    ) {
        view?.animate()
            ?.setStartDelay(TimeUnit.SECONDS.toMillis(2L))
            ?.setDuration(500L)
            ?.alpha(0.0f)
            ?.withEndAction {
                task?.run()
            }
            ?.start()
    }

    override fun onLocationStateChanged(state: LocationState, latLng: Any?) {}

    /**
     * Layers are created and added inside the initializer callback in the order listed, then
     * objects are created, the caller's done runs, and only then is the map marked ready.
     */
    protected open fun initMapView(
        mapView: MapView?,
        done: suspend () -> Unit
    ) {
        if (mapView == null || !isAlive) {
            return
        }
        mapInitializer.initialize(this, mapView, sharedPref.config()?.mapSettings()) {
            routeLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))
            routeMarkerLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))
            driverLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))
            carLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))
            locationLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))

            mapView.layers.add(routeLayer)
            mapView.layers.add(routeMarkerLayer)
            mapView.layers.add(driverLayer)
            mapView.layers.add(carLayer)
            mapView.layers.add(locationLayer)

            // Zoom is applied instantly, with a duration of 0.
            mapView.setZoom(zoomLevel.toFloat(), 0f)
            createMapObjects(mapView)
            done()
            // Set after done() returns, so code checking mapReady sees both the objects created
            // here and whatever done set up.
            mapReady = true
            startSnowEffect(mapContainer)
        }
    }

    /**
     * Runs only when snow is enabled in config and on API 26 or higher. Creates 50 flakes times
     * ThreadUtils.density(), e.g. 150 at 3.0, sized to the real display, then moves them every 10
     * ms after a 500 ms delay until uiHandler is cleared.
     */
    private fun startSnowEffect(mapContainer: ViewGroup?) {
        mapContainer ?: return
        if (sharedPref.config()?.snowSettings()?.isEnabled() != true || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val snowFlakeList = ArrayList<SnowFlake>()
        val point = Point()
        // Below API 30 the window manager's default display is read; from 30 the activity's
        // display, which may be null and then leaves the size at 0 by 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            windowManager.defaultDisplay.getRealSize(point)
        } else {
            display?.getRealSize(point)
        }
        val limit = (50 * ThreadUtils.density()).toInt()
        for (i in 0 until limit) {
            snowFlakeList.add(SnowFlake(baseContext, point.x, point.y, mapContainer))
        }

        // The runnable reposts itself through the property, so snowRunnable is assigned before the
        // first post.
        snowRunnable = Runnable {
            snowFlakeList.forEach { it.move() }
            uiHandler.postDelayed(snowRunnable, 10)
        }
        uiHandler.postDelayed(snowRunnable, 500L)
    }

    companion object
}
