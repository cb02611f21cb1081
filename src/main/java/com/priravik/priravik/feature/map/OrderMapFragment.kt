/*
 * Hosts the order map: builds the map view, its driver and route layers and a camera controller,
 * and mirrors OrderMapViewModel's LiveData onto the map, the centre pin and the buttons. Any work
 * that needs the map goes through runWhenReady, which queues it in pendingActions until the
 * map-ready callback in setupMap replays the queue in order. The map's interaction state drives
 * the pin: it lifts during a gesture, and once the map is idle the view model is asked for the
 * address under the focus point after a short delay on the shared handler. Nearby drivers are
 * diffed on each update into markers wrapped by animators. The panel height reported through
 * MapPanelHost becomes bottomPadding, which places the buttons, the route fit and the focus
 * offset.
 */
package com.priravik.priravik.feature.map

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.distinctUntilChanged
import com.carto.core.MapPos
import com.carto.core.ScreenPos
import com.carto.core.Variant
import com.carto.datasources.LocalVectorDataSource
import com.carto.layers.VectorLayer
import com.carto.ui.MapClickInfo
import com.carto.ui.MapEventListener
import com.carto.utils.BitmapUtils
import com.carto.vectorelements.Marker
import com.priravik.base.R
import com.priravik.priravik.feature.order.OrderTariffsViewModel
import com.priravik.priravik.struct.DriverPosition
import com.priravik.priravik.ui.widgets.MapPosResolver
import ui.ThrottledClickListener
import controls.MarkerAnimator as MarkerFocusAction
import java.util.Vector
import kc.MapUtils
import utils.ThemeProvider
import utils.dpToPx
import kotlin.math.abs
import kotlinx.coroutines.launch
import app.binding.OrderMapBinding
import maps.MapPanelHost
import oc.GeoUtils
import oc.MapCameraController
import oc.MapStyles
import oc.toMapPos
import app.extensions.gone
import app.extensions.invisible
import app.extensions.isDisplayed
import app.extensions.isTrue
import app.extensions.show

/**
 * The fragment is also the MapPanelHost, so the order panel reports its size and visibility
 * straight into setPanelSize and setPanelVisible.
 */
class OrderMapFragment : OrderMapFragmentBase(), MapPanelHost {
    /**
     * Fragment-scoped view model that supplies every map, pin, route and driver stream observed in
     * observeViewModel.
     */
    private val orderViewModel: OrderMapViewModel by viewModels()
    /**
     * Used only to watch the tariff dataset, so that the order view model can reset single-stop
     * order info when tariffs change.
     */
    private val tariffsViewModel: OrderTariffsViewModel by viewModels()

    /**
     * Inflated in onCreateView before observeViewModel runs; observers and click handlers rely on
     * it being set by then.
     */
    private lateinit var binding: OrderMapBinding
    /**
     * Host listener set through newInstance or setMapCallbacks and cleared in onDetach, so every
     * call on it is null-safe.
     */
    private var callbacks: MapCallbacks? = null
    /**
     * Main-looper handler created in onCreateView. Pin lifts, delayed address lookups, click
     * follow-ups and the route redraw are all posted here, so removeCallbacksAndMessages(null) on
     * a new gesture or click cancels every one of them at once.
     */
    private var handler: Handler? = null

    /**
     * Null until setupMap receives a view; it stays null when MapPosResolver.create gives none,
     * and then the pin is never shown.
     */
    private var mapView: MapPosResolver? = null
    private var driverLayer: VectorLayer? = null
    private var routeLayer: VectorLayer? = null
    /**
     * Height in pixels covered by the bottom panel, taken from onPanelOffsetChanged; it lifts the
     * buttons above the panel and limits the route zoom-to-fit.
     */
    private var bottomPadding: Float = 0f
    /**
     * Created in the map-ready callback, so calls made on it earlier would do nothing; that is why
     * they are wrapped in runWhenReady.
     */
    private var controller: MapCameraController? = null

    // Actions postponed until the map is initialized
    private val pendingActions = Vector<() -> Unit>()

    /**
     * One animator per driver marker currently on driverLayer. Each marker carries
     * META_MARKER_DRIVER_ID and META_MARKER_CATEGORY metadata, which syncDriverPositionsFrom uses
     * to match incoming positions.
     */
    private val driverAnimators = arrayListOf<MarkerFocusAction>()
    /**
     * The last full driver list received, including drivers hidden at the current zoom, since it
     * is filled from the unfiltered copy.
     */
    private val driverPositions = arrayListOf<DriverPosition>()

    /**
     * Notifications to the host; onPinDropped, onMapClick and onMapReady have empty defaults, so
     * implementers must supply only onMapError, onCameraIdle and onCameraMove.
     */
    interface MapCallbacks {
        fun onMapError(e: Throwable)

        fun onPinDropped() {}

        /** The map came to rest (the address under the pin is asked for). */
        fun onCameraIdle()
        fun onCameraMove()
        fun onMapClick() {}
        fun onMapReady() {}
    }

    @JvmName("tariffsViewModelOf") private fun getTariffsViewModel() = tariffsViewModel

    @JvmName("orderViewModelOf") private fun getOrderViewModel() = orderViewModel

    /**
     * Called once from onCreateView. It initialises the view model, registers every observer and
     * the button listeners, and only then creates the map. Observers that fire before the map is
     * ready therefore queue their work through runWhenReady.
     */
    private fun observeViewModel() {
        getOrderViewModel().init(requireContext(), this)
        // Each lifecycle event of the view is forwarded, so the view model follows the view's
        // lifecycle rather than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            getOrderViewModel().onLifecycleEvent(event)
        })
        // The loading value itself is ignored; any change re-applies the view model's current map
        // mode to the controller.
        getOrderViewModel().loadingLiveData.observe(viewLifecycleOwner) {
            runWhenReady {
                controller?.setMapMode(getOrderViewModel().getMapMode())
            }
        }
        // distinctUntilChanged keeps an equal camera state from re-focusing the camera on every
        // emission.
        getOrderViewModel().cameraStateLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { focus ->
            runWhenReady {
                controller?.focus(focus)
            }
        }
        getOrderViewModel().userLocationLiveData.observe(viewLifecycleOwner) { location ->
            runWhenReady {
                controller?.onUserLocationChanged(location)
            }
        }
        getOrderViewModel().focusLocationLiveData.observe(viewLifecycleOwner) { location ->
            runWhenReady {
                controller?.onLastLocationChanged(location)
            }
        }
        // The pin is dropped here only when the map is not moving; during a gesture, the idle
        // branch of the interaction-state observer handles the drop instead.
        getOrderViewModel().multiplePointsLiveData.observe(viewLifecycleOwner) {
            if (!mapView?.isMoving.isTrue()) {
                binding.pinView.drop()
                callbacks?.onPinDropped()
            }
        }

        // A null error is skipped, and the same error emitted twice in a row reaches the host only
        // once.
        getOrderViewModel().errorLiveData.distinctUntilChanged().observe(viewLifecycleOwner) {
            it?.let { error -> callbacks?.onMapError(error) }
        }

        getOrderViewModel().routeEditEnabledLiveData.distinctUntilChanged().observe(viewLifecycleOwner) {
            // INVISIBLE keeps the reset button's layout space, whereas the location button below
            // uses GONE and gives up its space.
            binding.bReset.visibility = if (it == true) View.VISIBLE else View.INVISIBLE
        }

        getOrderViewModel().addStopAvailableLiveData.distinctUntilChanged().observe(viewLifecycleOwner) {
            binding.bMyLocation.visibility = if (it == true) View.VISIBLE else View.GONE
        }

        // A null order info becomes an empty route, which makes showRouteStatic hide the route
        // line and clear the label.
        getOrderViewModel().orderInfoLiveData.observe(viewLifecycleOwner) { value ->
            showRouteStatic(value ?: OrderMapRoute.empty())
        }

        // The pin is shown only once a map view exists; with no map it stays invisible whatever
        // the view model says.
        getOrderViewModel().pinVisibleLiveData.observe(viewLifecycleOwner) { visible ->
            if (visible && mapView != null) {
                binding.pinView.show()
            } else {
                binding.pinView.invisible()
            }
        }

        // A null list counts as empty, which makes syncDriverPositionsFrom remove every driver
        // marker.
        getOrderViewModel().nearDriversLiveData.observe(viewLifecycleOwner) { locations ->
            runWhenReady {
                syncDriverPositionsFrom(locations.orEmpty())
            }
        }

        // Any change to the tariff dataset, whatever its value, triggers the reset.
        getTariffsViewModel().dataset.observe(viewLifecycleOwner) {
            getOrderViewModel().resetOrderInfoIfSingleStop()
        }

        with(binding) {
            // The tap is wrapped in runWhenReady, so a tap made before the map is ready is queued
            // and replayed once it is.
            bReset.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    runWhenReady {
                        getOrderViewModel().clearOrder()
                    }
                }
            })
            bMyLocation.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    runWhenReady {
                        controller?.focusPosition()
                    }
                }
            })

            routeButton.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    runWhenReady {
                        controller?.focusRoute()
                    }
                }
            })
        }

        // create may return null; setupMap then hides the pin and spinner and never builds layers
        // or a controller.
        setupMap(MapPosResolver.create(requireContext()))
    }

    /**
     * Redraws the route on each order-info update. It replaces the route element, clears
     * routeLayer and adds an optional label at the first point, then colours the path and zooms
     * out to fit if needed. An empty route hides the element instead.
     */
    private fun showRouteStatic(route: OrderMapRoute) {
        runWhenReady {
            // Slides the route button out after a 300 ms delay; it comes back through animatePanel
            // once the camera is idle and the route element is visible.
            animatePanel(false, 300L)
            setRouteElement(
                MapStyles.createRoute(
                    requireContext(),
                    route.points,
                    R.drawable.ic_point_from_dot,
                    R.drawable.ic_point_to_dot,
                    4f
                )
            )
            // routeLayer holds only the label marker, so clearing it here drops the previous label
            // before a new one may be added.
            val dataSource = routeLayer?.dataSource as? LocalVectorDataSource
            dataSource?.clear()
            // Label near the first point when the route has a title or subtitle
            if (route.points.size > 1 && (!route.feedTimeTitle.isNullOrEmpty() || !route.feedTimesSubtitle.isNullOrEmpty())) {
                val bitmap = MapUtils.createLabelBitmap(
                    requireContext().dpToPx(56),
                    Color.RED,
                    Color.WHITE,
                    route.feedTimeTitle,
                    route.feedTimesSubtitle
                )
                if (bitmap != null) {
                    val pos = route.points.firstOrNull()?.toMapPos() ?: MapPos()
                    // The builder is seeded with the start-dot drawable and a size of 14, then its
                    // bitmap is swapped for the rendered label.
                    val builder = MapStyles.markerStyleBuilder(requireContext(), R.drawable.ic_point_from_dot, 14f)
                    builder.bitmap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap)
                    val marker = Marker(pos, builder.buildStyle())
                    marker.isVisible = true
                    dataSource?.add(marker)
                }
            }
            // Both the points and the drawn path are needed; an empty route from a null order info
            // falls into the else branch and hides the element.
            if (route.points.isNotEmpty() && route.path.isNotEmpty()) {
                // The path colour is the theme's accent or secondary attribute, depending on the
                // ThemeProvider setting, with black as the fallback.
                MapStyles.updateRoute(
                    requireContext(),
                    getRouteElement(),
                    route.path,
                    MapUtils.getThemeColor(
                        context,
                        if (ThemeProvider.getInstance().useAccentColor()) R.attr.AccentColor else R.attr.SecondaryColor,
                        Color.BLACK
                    )
                )
                // The fit uses the map width and bottomPadding, so the route is sized for the area
                // above the panel; a null result leaves the zoom unchanged.
                val zoom = GeoUtils.zoomToFit(
                    mapView,
                    getRouteElement()?.bounds,
                    mapView?.width?.toFloat(),
                    bottomPadding
                )
                if (zoom != null) {
                    val fitZoom = zoom.toFloat()
                    // The camera only ever zooms out to fit. With a fit of 12 and a current zoom
                    // of 14, it animates to 12 over 0.5 s; with a fit of 15 at 14, it stays at 14.
                    if (fitZoom < getCurrentZoom()) {
                        mapView?.setZoom(fitZoom, 0.5f)
                    }
                }
                // The redraw is posted on the shared handler 500 ms later, so a gesture starting
                // in that window cancels it.
                handler?.postDelayed({
                    mapView?.let { view ->
                        MapUtils.doOnMapRendered(requireContext(), view) {
                            view.invalidate()
                        }
                    }
                }, 500L)
            } else {
                getRouteElement()?.isVisible = false
            }
        }
    }

    /**
     * Builds the map once per view. It adjusts control margins, wires gestures and clicks, and
     * places the map under a covering overlay. When the map is ready, it creates the layers and
     * controller, fades the overlay out and flushes pendingActions.
     */
    private fun setupMap(mapView: MapPosResolver?) {
        // With no map, the pin and spinner are hidden and mapView stays null, so every later map
        // step is skipped.
        if (mapView == null) {
            binding.run {
                pinView.gone()
                progressBar.gone()
            }
            return
        }
        this.mapView = mapView

        // measure(0, 0) measures the views unconstrained so their sizes are known before layout.
        // Each margin grows by that size on every call, which is why this must run only once per
        // view: the pin gains half its height, and the buttons their full height.
        binding.run {
            (pinView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                pinView.measure(0, 0)
                it.bottomMargin += pinView.measuredHeight / 2
            }
            (bReset.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                bReset.measure(0, 0)
                it.bottomMargin += bReset.measuredHeight
            }
            (routeButton.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                routeButton.measure(0, 0)
                it.bottomMargin += routeButton.measuredHeight
            }
            (bMyLocation.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                bMyLocation.measure(0, 0)
                it.bottomMargin += bMyLocation.measuredHeight
            }
        }

        this.mapView?.let { mapView ->
            mapView.id = ViewCompat.generateViewId()
            // setWillNotDraw(false) lets the view's own drawing run; it stays invisible until the
            // overlay fade ends.
            mapView.setWillNotDraw(false)
            mapView.invisible()
        }

        this.mapView?.run {
            // Moving pauses view-model updates and lifts the pin; any other state resumes updates,
            // restores the route button and then either looks up the address or drops the pin.
            getInteractionState().observe(viewLifecycleOwner) { state ->
                // A gesture has started: the pin lifts until the map comes to rest.
                if (state == MapPosResolver.InteractionState.Moving) {
                    callbacks?.onCameraMove()
                    getOrderViewModel().pauseUpdates()
                    // Clears queued lifts, address lookups and click follow-ups, so only the
                    // latest gesture's work survives.
                    handler?.removeCallbacksAndMessages(null)
                    handler?.post {
                        binding.pinView.lift()
                    }
                } else {
                    callbacks?.onCameraIdle()
                    getOrderViewModel().resumeUpdates()
                    handler?.removeCallbacksAndMessages(null)
                    animatePanel(getRouteElement()?.isVisible.isTrue())
                    // The lookup runs 350 ms after the map comes to rest, at the current focus
                    // position; a new gesture in that window cancels it through the handler.
                    if (getOrderViewModel().pinVisibleLiveData.value.isTrue()) {
                        handler?.postDelayed({
                            launch {
                                getOrderViewModel().getAddress(this@OrderMapFragment.mapView, this@OrderMapFragment.mapView?.focusPos)
                            }
                        }, 350L)
                    } else {
                        binding.pinView.drop()
                        callbacks?.onPinDropped()
                    }
                }
            }
        }

        this.mapView?.setMapEventListener(object : MapEventListener() {
            override fun onMapClicked(mapClickInfo: MapClickInfo) {
                // A click first cancels all pending handler work, then runs its own steps through
                // the main-thread handler.
                handler?.removeCallbacksAndMessages(null)
                callbacks?.onMapClick()
                handler?.post {
                    // Only when the map is still and the pin is shown: the focus is moved to the
                    // clicked point over 0.3 s. After 500 ms, if the map is still not moving, the
                    // controller is told about the click and the address is requested for that
                    // point.
                    if (!this@OrderMapFragment.mapView?.isMoving.isTrue() && binding.pinView.isDisplayed()) {
                        this@OrderMapFragment.mapView?.setFocusPos(mapClickInfo.clickPos, 0.3f)
                        handler?.postDelayed({
                            if (!this@OrderMapFragment.mapView?.isMoving.isTrue()) {
                                controller?.onMapClicked(mapClickInfo.clickPos)
                                if (getOrderViewModel().pinVisibleLiveData.value.isTrue()) {
                                    launch {
                                        getOrderViewModel().getAddress(this@OrderMapFragment.mapView, mapClickInfo.clickPos)
                                    }
                                }
                            }
                        }, 500L)
                    }
                }
            }

            // These events are left empty; movement is tracked through getInteractionState
            // instead.
            override fun onMapIdle() {}

            override fun onMapMoved() {}

            override fun onMapStable() {}
        })

        // An overlay with the container's background covers the map while it loads; it is added
        // after the map, so it draws on top.
        val overlay = FrameLayout(requireContext()).apply {
            id = ViewCompat.generateViewId()
            alpha = 1f
            background = binding.container.background
        }
        binding.container.removeAllViews()
        binding.container.addView(this.mapView)
        binding.container.addView(overlay)

        // isViewCreated guards against a view destroyed before the map finished loading; in that
        // case the queue is not flushed here.
        doOnMapReady(this.mapView) {
            if (isViewCreated()) {
                this@OrderMapFragment.mapView?.let { mapView ->
                    driverLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))
                    routeLayer = VectorLayer(LocalVectorDataSource(mapView.options.baseProjection))
                    mapView.layers.add(driverLayer)
                    mapView.layers.add(routeLayer)
                }
                controller = MapCameraController(this@OrderMapFragment, requireContext(), this@OrderMapFragment.mapView).apply {
                    setMapMode(getOrderViewModel().getMapMode())
                }
                // After a 250 ms fade, the overlay is removed, the map is shown, the pin is shown
                // if the view model wants it, and the spinner is hidden.
                overlay.animate().alpha(0f).setDuration(250L).withEndAction {
                    binding.container.removeView(overlay)
                    this@OrderMapFragment.mapView.show()
                    if (getOrderViewModel().pinVisibleLiveData.value.isTrue()) {
                        binding.pinView.show()
                    }
                    binding.progressBar.gone()
                }.start()
                // Queued actions replay in the order they were added, then the queue is emptied so
                // none runs twice.
                for (action in pendingActions) {
                    action.invoke()
                }
                pendingActions.clear()
            }
        }
    }

    /**
     * Moves the route button: x is 0 when shown, otherwise 128 dp (two times 64 dp) to the right.
     * y lifts it above the panel by -(containerHeight - bottomPadding - buttonHeight); for
     * example, 1800, 600 and 150 give -1050. Any running animation is cancelled first.
     */
    private fun animatePanel(visibleInRegion: Boolean, offset: Long = 0L) = with(binding) {
        routeButton.animate().cancel()
        routeButton
            .animate()
            .setStartDelay(offset)
            .setDuration(250)
            .translationX(if (visibleInRegion) 0f else requireContext().dpToPx(64) * 2f)
            .translationY(-1f * (container.measuredHeight - bottomPadding - routeButton.measuredHeight))
            .start()
    }

    /**
     * Full rebuild of the driver layer from driverPositions. It drops all animators and markers,
     * then creates one marker per position that passes the zoom filter. It is used when the first
     * non-empty list arrives.
     */
    private fun syncDriverPositions() {
        if (mapView != null && isViewCreated()) {
            driverAnimators.clear()
            val dataSource = driverLayer?.dataSource as? LocalVectorDataSource ?: return
            dataSource.clear()
            if (driverPositions.isNotEmpty()) {
                driverPositions.forEach { position ->
                    if (getOrderViewModel().showNearbyDriversIgnoreZoom.not() && !(getCurrentZoom() >= position.minZoom)) {
                        return@forEach
                    }
                    Marker(
                        MapPos(),
                        MapStyles.markerStyleBuilder(
                            requireContext(),
                            position.getIcon(requireContext()),
                            12f
                        )
                            .buildStyle()
                    ).apply {
                        setMetaDataElement("META_MARKER_CATEGORY", Variant(position.category.toString()))
                        // The marker is built at an empty MapPos and then moved to the driver's
                        // longitude and latitude; its rotation starts at the reported bearing.
                        setPos(GeoUtils.mapPos(position.longitude, position.latitude))
                        rotation = position.bearing.toFloat()
                        isVisible = true
                        position.driverId?.let {
                            setMetaDataElement("META_MARKER_DRIVER_ID", Variant(it.toLong()))
                        }
                        driverAnimators.add(MarkerFocusAction(this))
                    }
                }
            }
            // Markers join the layer only after the loop, so the layer matches driverAnimators
            // exactly.
            driverAnimators.forEach {
                dataSource.add(it.marker)
            }
        }
    }

    /**
     * Incremental driver update. The first non-empty list after an empty one triggers a full
     * rebuild. Otherwise, each visible incoming position is matched by driver id against the
     * existing markers: matches are animated if they moved, and unmatched ones get a new marker.
     * Markers left without a visible match are then removed. An empty list clears everything.
     */
    private fun syncDriverPositionsFrom(driverPositions: List<DriverPosition>) {
        if (mapView != null && isViewCreated()) {
            if (this.driverPositions.isEmpty() && driverPositions.isNotEmpty()) {
                this.driverPositions.addAll(driverPositions)
                syncDriverPositions()
                return
            }

            val dataSource = driverLayer?.dataSource as? LocalVectorDataSource ?: return
            if (driverPositions.isNotEmpty()) {
                // The full list is kept for driverPositions, while visiblePositions is filtered by
                // zoom and used for matching.
                val updatedDriverPosition = ArrayList(driverPositions)
                // Drivers hidden at the current zoom are dropped from the incoming list
                val visiblePositions = ArrayList(driverPositions)
                val positionIterator = visiblePositions.iterator()
                while (positionIterator.hasNext()) {
                    val position = positionIterator.next()
                    if (getOrderViewModel().showNearbyDriversIgnoreZoom.not() && getCurrentZoom() < position.minZoom) {
                        positionIterator.remove()
                        continue
                    }
                    val exists = driverAnimators.any { animator ->
                        val driverId = animator.marker.getMetaDataElement("META_MARKER_DRIVER_ID").long
                        position.driverId?.let { nonNull ->
                            if (driverId == nonNull.toLong()) {

                                val category = animator.marker.getMetaDataElement("META_MARKER_CATEGORY")
                                // On a category change, the old marker is stopped and hidden and
                                // any returns false. A fresh marker with the new category is then
                                // created below, and the hidden one is removed in the second pass.
                                if (position.category.toString() != category.string) {
                                    if (animator.isRunning) {
                                        animator.stop(false)
                                    }
                                    animator.marker.isVisible = false
                                    return@any false
                                }

                                val target = GeoUtils.locationWithBearing(
                                    position.longitude,
                                    position.latitude,
                                    position.bearing
                                )
                                // Movement is measured from the animator's last target, or from
                                // the marker's current centre when it has none.
                                val last = animator.lastTarget
                                    ?: GeoUtils.locationOf(animator.marker.geometry.centerPos)
                                val changed =
                                    GeoUtils.isSameLocation(
                                        target,
                                        last,
                                        6,
                                        animator.isRunning.not(),
                                        false
                                    )
                                        .not()
                                // A new animation starts only when the position changed; any
                                // running one is stopped first, so it begins from where the marker
                                // is now.
                                if (changed) {

                                    if (animator.isRunning) {
                                        animator.stop(false)
                                    }

                                    val currentRotation = animator.marker.rotation
                                    // The bearing is taken from the marker's current location to
                                    // the new position.
                                    var rotation = MapUtils.bearing(
                                        GeoUtils.markerLocation(animator.marker).latitude, GeoUtils.markerLocation(
                                            animator.marker
                                        ).longitude, position.latitude, position.longitude
                                    )
                                    // Keep the current heading when the bearing can't be computed
                                    if (rotation == 0f && currentRotation != 0f) {
                                        // For example, with a current rotation of 30 and a
                                        // computed bearing of 0, rotation becomes -30; the
                                        // negation below turns it back into 30, so the heading is
                                        // kept.
                                        rotation = -1 * currentRotation
                                    }
                                    // When rotation is disabled for the driver, the target
                                    // rotation is 0 whatever the bearing.
                                    rotation = if (position.rotationEnabled) -1 * rotation else 0f
                                    val from = GeoUtils.locationOf(animator.marker.geometry.centerPos)
                                    val to = GeoUtils.location(position.longitude, position.latitude)
                                    animator.animate(
                                        MarkerFocusAction.AnimationParams(
                                            currentRotation,
                                            rotation,
                                            from,
                                            to,
                                            1500L,
                                            7000L
                                        )
                                    )
                                }
                                return@any true
                            }
                        }
                        return@any false
                    }
                    // A visible position with no matching marker, or one whose category changed,
                    // gets a new marker on the layer and its own animator.
                    if (exists.not()) {
                        createDriverMarker(position)?.let { marker ->
                            dataSource.add(marker)
                            driverAnimators.add(MarkerFocusAction(marker))
                        }
                    }
                }
                // Second pass: markers with no matching entry in the incoming list, or hidden after
                // a category change, have their animation stopped and are removed from both the
                // layer and driverAnimators.
                val iterator = driverAnimators.iterator()
                while (iterator.hasNext()) {
                    val animator = iterator.next()
                    val exists = animator.marker
                        .getMetaDataElement("META_MARKER_DRIVER_ID").long.let { i ->
                            visiblePositions.any {
                                val id = it.id
                                id != null && i == id
                            }
                        }
                    if (exists.not() || !animator.marker.isVisible) {
                        animator.stop(false)
                        dataSource.remove(animator.marker)
                        iterator.remove()
                    }
                }
                // The full incoming list, hidden drivers included, becomes the stored state.
                this.driverPositions.clear()
                this.driverPositions.addAll(updatedDriverPosition)
            } else {
                // An empty list removes every marker and animator and forgets all positions.
                this.driverPositions.clear()
                driverAnimators.clear()
                dataSource.clear()
            }
        }
    }

    /**
     * Builds a driver marker with the same style and metadata as syncDriverPositions; returns null
     * when there is no map or the view is gone.
     */
    private fun createDriverMarker(position: DriverPosition): Marker? {
        if (mapView != null && isViewCreated()) {
            return Marker(
                MapPos(),
                MapStyles.markerStyleBuilder(
                    requireContext(),
                    position.getIcon(requireContext()),
                    12f
                )
                    .buildStyle()
            ).apply {
                val category = position.category.toString()
                setMetaDataElement("META_MARKER_CATEGORY", Variant(category))
                setPos(GeoUtils.mapPos(position.longitude, position.latitude))
                rotation = position.bearing.toFloat()
                isVisible = true
                position.driverId?.let {
                    setMetaDataElement("META_MARKER_DRIVER_ID", Variant(it.toLong()))
                }
            }
        }
        return null
    }

    /**
     * Runs the action now if the map is initialised, otherwise queues it for the map-ready
     * callback; the queue is dropped in onDestroyView.
     */
    private fun runWhenReady(runnable: () -> Unit) {
        if (isMapInitialized()) {
            runnable.invoke()
        } else {
            pendingActions.add(runnable)
        }
    }

    /**
     * Gives 0 when there is no map. A 0 zoom hides drivers with a positive minZoom, and a fit zoom
     * is then never below the current zoom.
     */
    private fun getCurrentZoom(): Float = mapView?.zoom ?: 0f

    /** What the order panel drives the map with: this fragment. */
    val mapPanelHost: MapPanelHost
        get() = this

    /** Takes the route off the map (its line, pins and label). */
    fun clearRoute() {
        // Deferred until the map is ready; it hides the route element and clears the label layer.
        runWhenReady {
            getRouteElement()?.isVisible = false
            (routeLayer?.dataSource as? LocalVectorDataSource)?.clear()
        }
    }

    override fun setPanelVisible(visible: Boolean) = setControlsEnabled(visible)

    /**
     * Width and height arrive as s and p; only the height is used, as bottomPadding.
     */
    override fun setPanelSize(width: Int, height: Int) = onPanelOffsetChanged(width.toFloat(), height.toFloat())

    /**
     * Each call adds another full-size overlay in the theme background colour to the root; its
     * high translation Z keeps it above its siblings.
     */
    fun showOverlayDelayed() {
        if (isViewCreated()) {
            val root = binding.rootLayout
            val overlay = FrameLayout(requireContext())
            overlay.id = ViewCompat.generateViewId()
            ViewCompat.setTranslationZ(overlay, 9999f)
            overlay.setBackgroundColor(MapUtils.getThemeColor(requireContext(), R.attr.BackgroundColor, Color.GRAY))
            root.addView(overlay)
        }
    }

    fun setMapCallbacks(callbacks: MapCallbacks?) {
        this.callbacks = callbacks
    }

    /**
     * Slides the reset button left and the location button right by twice their widths when
     * disabled, and lifts both above the panel with the same y formula as animatePanel. Only
     * bReset's enabled flag changes; disabling also hides the route button.
     */
    fun setControlsEnabled(enabled: Boolean) {
        binding.run {
            bReset.isEnabled = enabled
            bReset.animate().cancel()
            bReset
                .animate()
                .setDuration(250)
                .translationX(if (enabled) 0f else -2f * bReset.measuredWidth)
                .translationY(-1f * (container.measuredHeight - bottomPadding - bReset.measuredHeight))
                .start()
            bMyLocation.animate().cancel()
            bMyLocation
                .animate()
                .setDuration(250)
                .translationX(if (enabled) 0f else 2f * bMyLocation.measuredWidth)
                .translationY(-1f * (container.measuredHeight - bottomPadding - bMyLocation.measuredHeight))
                .start()
            if (enabled.not()) {
                animatePanel(visibleInRegion = false)
            }
        }
    }

    /**
     * Stores the panel height, re-lays the controls with reset's current enabled state, and shifts
     * the pin and map focus point.
     */
    fun onPanelOffsetChanged(s: Float, p: Float) {
        runWhenReady {
            bottomPadding = p
            binding.run {
                // Half the gap between the container and the panel heights; for example, 1800 and
                // 600 give 600, so the pin rises 600 px and the focus offset becomes 600.
                val diff = abs(container.measuredHeight / 2f - bottomPadding / 2f)
                setControlsEnabled(bReset.isEnabled)
                // The shift is applied only while the focus offset y is 0, so after the first
                // nonzero shift later height changes no longer move the pin or focus point.
                if (mapView?.options?.focusPointOffset?.y == 0f) {
                    pinView.animate().cancel()
                    pinView
                        .animate()
                        .setDuration(350)
                        .translationY(-1f * diff)
                        .start()
                    mapView?.options?.focusPointOffset = ScreenPos(0f, diff)
                }
            }
        }
    }

    /**
     * The binding and handler are created before observeViewModel, since its observers and
     * listeners use both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = OrderMapBinding.inflate(inflater, container, false)
        handler = Handler(Looper.getMainLooper())
        observeViewModel()
        return binding.root
    }

    /**
     * Drops queued actions, location updates, the map listener, pending handler work and the
     * controller. Driver layer cleanup runs only when that layer has a local data source, because
     * of the early return.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        pendingActions.clear()
        locationCenter.removeListener(this)
        mapView?.setMapEventListener(null)
        handler?.removeCallbacksAndMessages(null)
        controller?.release()
        val dataSource = driverLayer?.dataSource as? LocalVectorDataSource ?: return
        dataSource.clear()
        driverLayer?.delete()
        driverLayer = null
        driverAnimators.clear()
        driverPositions.clear()
    }

    /**
     * Callbacks passed through newInstance are dropped on detach, so no callback fires into a
     * detached host.
     */
    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    /**
     * Each location fix is passed to the view model in a coroutine, together with the context.
     */
    override fun onLocationUpdated(location: Location?) {
        launch {
            getOrderViewModel().onUserLocationChanged(requireContext(), location)
        }
    }

    /**
     * On resume, the view model is called with a null location.
     */
    override fun onResume() {
        super.onResume()
        launch {
            getOrderViewModel().onUserLocationChanged(requireContext(), null)
        }
    }

    /**
     * Registers for location updates, then waits for the location source to initialise and feeds
     * the last known location, or a freshly requested one, through onLocationUpdated. The
     * isStarted check stops this when the fragment is no longer started.
     */
    override fun onStart() {
        super.onStart()
        locationCenter.addListener(this)
        launch {
            if (!isStarted()) {
                return@launch
            }
            locationCenter.awaitInitialized()
            val location = locationCenter.getLastLocation() ?: locationCenter.requestLocation()
            onLocationUpdated(location)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the listener added in onStart, so updates arrive only while the fragment is
        // started.
        locationCenter.removeListener(this)
    }

    companion object {
        /**
         * The callbacks are kept in a plain field rather than in the fragment arguments.
         */
        fun newInstance(callbacks: MapCallbacks?): OrderMapFragment {
            return OrderMapFragment().apply {
                setMapCallbacks(callbacks)
            }
        }
    }
}

// The binding names these views by role; the fragment by the layout's ids.
private val OrderMapBinding.pinView get() = marker
private val OrderMapBinding.bReset get() = resetButton
private val OrderMapBinding.bMyLocation get() = myLocationButton
private val OrderMapBinding.container get() = mapContainer
