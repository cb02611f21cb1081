/*
 * Lets the user pick the route point at viewModel.pointIndex, either by panning or tapping a map
 * or by typing or speaking a query, and hands the choice back to the caller or to MainActivityV2.
 * onCreate injects dependencies, restores camera state and builds the views. setupMap wires the
 * map so that movement hides the panels, and 350 ms after the map rests getAddresses asks
 * AddressSearchViewModel for addresses at the focus point; text edits, the Enter key and speech
 * results call getAddresses for a text search instead. Results arrive through LiveData observers
 * attached in onStart and removed in onStop, and onAddressesLoaded decides whether the list, the
 * bottom confirmation panel or the search panel is shown. Picking an item goes through
 * onRoutePointSelected, which either narrows the search (city, zone, street) or ends in
 * finishWithResult.
 */
package com.priravik.priravik.feature.address_search

import app.ui.adapters.RoutePointAdapter
import app.analytics.AddressEvents
import app.di.BaseApplication
import app.di.injectAddressSearchActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AddressSearchBinding
import com.carto.core.MapPos
import com.carto.ui.MapClickInfo
import com.carto.ui.MapEventListener
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.exceptions.RegionNotAvailableException
import com.priravik.priravik.feature.core.BaseActivity
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.struct.DriverPosition
import com.priravik.priravik.struct.MapPosParcelable
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.ui.behavior.BottomAnchorSnackBarBehavior
import com.priravik.priravik.ui.widgets.InconsistencyFreeLinearLayoutManager
import com.priravik.priravik.ui.widgets.MapPosResolver
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.priravik.ui.widgets.TokenEditHelper
import com.priravik.priravik.ui.widgets.TokenEditText
import com.priravik.priravik.feature.address_search.ListMarginUpdater
import app.extensions.EventTracker
import app.extensions.isDisplayed
import app.extensions.makeGone
import app.extensions.makeInvisible
import app.extensions.makeVisible
import app.extensions.setHomeIcon
import app.ui.FontManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import location.LocationState
import oc.GeoUtils
import oc.LocationUtils
import oc.MapCameraController
import speech.SpeechRecognizer
import utils.LocaleSettings
import utils.SnackbarFactory
import utils.ThreadUtils
import java.util.concurrent.TimeUnit

/**
 * Acts as the RoutePointAdapter listener, so taps on list rows come back through
 * onRoutePointSelected and onServicePointSelected.
 */
open class AddressSearchActivity : RoutePointInfo(), RoutePointAdapter.Listener {

    companion object {
        /**
         * Dialog ids that getLocationExplanation maps to explanation strings; any other id yields
         * an empty string.
         */
        const val REQUEST_CODE_LOCATION_SEARCH_ADDRESS = 3001
        const val REQUEST_CODE_LOCATION_PREFS_SEARCH_ADDRESS = 3002
        const val REQUEST_CODE_LOCATION_SETTINGS_SEARCH_ADDRESS = 3003

        /**
         * Bundle keys written in onSaveInstanceState; onCreate reads back the map point, the zoom
         * and the two interaction flags.
         */
        private const val EXTRA_CURRENT_ZOOM_LEVEL = "extraCurrentZoomLevel"
        private const val EXTRA_LAST_MAP_POINT = "extraLastMapPoint"
        private const val EXTRA_WAS_ZOOMED = "extraWasZoomed"
        private const val EXTRA_WAS_INTERACT_WITH_MAP = "extraWasInteractWithMap"
        private const val EXTRA_ADDRESSES_LIST_VISIBLE = "extraAddressesListVisible"
    }

    /**
     * These three are set by injection at the start of onCreate; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var addressSearchAnalytics: AddressEvents

    lateinit var speechRecognizer: SpeechRecognizer

    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created on first access through viewModelFactory, so nothing may touch viewModel before
     * injection has run.
     */
    private val viewModel: AddressSearchViewModel by viewModels { viewModelFactory }

    private lateinit var binding: AddressSearchBinding

    /**
     * Null when MapPosResolver.create gives no map; every map path checks it, and initViews then
     * hides the map-only widgets.
     */
    private var mapPosResolver: MapPosResolver? = null

    /**
     * Covers the map with the container's background until the map is ready, then fades out and is
     * removed.
     */
    private var overlayView: View? = null

    /**
     * Position of the latest positional lookup. onAddressesLoaded drops results for any other
     * position, and the value survives recreation through EXTRA_LAST_MAP_POINT.
     */
    private var lastMapPoint: MapPosParcelable? = null
    /**
     * Once true, moveCameraTo and moveToMyLocation leave the zoom alone, so a zoom the user chose
     * is kept.
     */
    private var wasZoomed = false
    /**
     * Set by any map movement; after that onLocationUpdated stops centering the camera on location
     * fixes.
     */
    private var wasInteractWithMap = false
    /**
     * Makes the automatic centering in onLocationUpdated happen at most once.
     */
    private var wasMovedToLocation = false

    /**
     * Lazy because it needs viewModel, which exists only after injection; first used in initViews.
     */
    private val routePointAdapter: RoutePointAdapter by lazy {
        RoutePointAdapter(
            viewModel.pointIndex,
            viewModel.getAllowOrderWithoutAddress(),
            this
        )
    }

    /**
     * Set on any route point pick and, like wasInteractWithMap, keeps onLocationUpdated from
     * moving the camera.
     */
    private var routeSelected = false

    private var popupWindow: PopupWindow? = null

    /**
     * Carries only the map debounce work, so removeCallbacksAndMessages(null) on it cancels a
     * pending idle reload or tap handling and nothing else.
     */
    private var mapHandler = Handler(Looper.getMainLooper())

    /**
     * Carries only the panel watcher runnable, which stopPanelWatcher clears wholesale.
     */
    private var uiHandler = Handler(Looper.getMainLooper())

    /**
     * True while the bottom panel is shown; onStart reads it to decide whether to resume driver
     * updates.
     */
    private var needsAddressesRefresh = false

    private var mapCameraController: MapCameraController? = null

    /**
     * Only the newest map-object lookup started by getAddresses runs; starting one cancels the
     * previous one.
     */
    private var addressJob: Job? = null

    /**
     * Redraws driver markers when the view model publishes new positions; onStart attaches it only
     * when needsAddressesRefresh is set.
     */
    private val driverPositionObserver: Observer<List<DriverPosition>> =
        Observer {
            onDriverPositions(it)
        }

    /**
     * Forwards each address search result to onAddressesLoaded; attached with observeForever in
     * onStart and removed in onStop.
     */
    private val addressesObserver =
        Observer<AddressSearchResult> {
            onAddressesLoaded(it.list, it.needShowResult, it.regionIsBlocked, it.text, it.geoPoint)
        }

    /**
     * onAddressesError acts only on RegionNotAvailableException; other errors are ignored here.
     */
    private val errorsObserver =
        Observer<Throwable> {
            onAddressesError(it)
        }

    /**
     * Anchors the snackbar to the bottom panel while that panel is shown, otherwise passes null;
     * if SnackbarFactory returns null, the base class snackbar is used.
     */
    override fun makeSnackbar(message: String?, duration: Int): Snackbar {
        val snackbarContainer = if (binding.bottomPanel.isDisplayed()) binding.bottomPanel else null
        return SnackbarFactory.make(
            snackbarContainer,
            message,
            duration
        ) ?: super.makeSnackbar(message, duration)
    }

    override fun isNavBarTinted(): Boolean = false

    /**
     * Wires the list, toolbar and listeners, then either attaches the map and its overlay or hides
     * every map-only widget when no map could be created.
     */
    override fun initViews() {
        super.initViews()

        binding.placeDetails.setOnClickListener {
            onPlaceDetailsClick()
        }

        // The clear icon resets the error, the text and the view model's search; any exception
        // thrown while clearing is swallowed.
        binding.searchInputLayout.findViewById<View>(R.id.text_input_clear_text)?.setOnClickListener {
            runCatching {
                binding.searchBar.error = null
                binding.searchBar.setText("")
                viewModel.clearSearch()
            }
        }

        // One-shot: after the first layout, the list's top margin is set so the list starts below
        // the search panel. Example: panel margins of 16 and 8 and a height of 56 px give a list
        // top margin of 80 px.
        binding.addressSearchPanel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed first, because assigning layoutParams below triggers another layout that
                // would otherwise run this again.
                view.removeOnLayoutChangeListener(this)
                val topPanelLayoutParams = binding.addressSearchPanel.layoutParams as ViewGroup.MarginLayoutParams
                val addressListLayoutParams = binding.addressesPanel.layoutParams as ViewGroup.MarginLayoutParams
                addressListLayoutParams.topMargin =
                    topPanelLayoutParams.topMargin + topPanelLayoutParams.bottomMargin + binding.addressSearchPanel.measuredHeight
                binding.addressesPanel.layoutParams = addressListLayoutParams
            }
        })

        (binding.bottomPanel.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
            // When the bottom panel uses BottomAnchorSnackBarBehavior, it is switched to anchored
            // mode and laid out again so the change takes effect.
            val behavior = it.behavior
            if (behavior is BottomAnchorSnackBarBehavior) {
                behavior.setAnchored(true)
                binding.bottomPanel.requestLayout()
            }
        }

        binding.zoomControls.extraButton.makeGone()

        binding.addressesList.addItemDecoration(ListMarginUpdater(this))

        binding.addressesList.layoutManager = InconsistencyFreeLinearLayoutManager(this@AddressSearchActivity)

        // The analytics object receives the list's scroll events itself.
        addressSearchAnalytics.attachScrollListener(binding.addressesList)

        binding.addressesList.adapter = routePointAdapter

        FontManager.setMedium(binding.pointTitle)
        FontManager.setRegular(binding.searchBar, binding.addressTitle, binding.addressDescription)

        // The toolbar is set twice: through setToolbar with the view found by id, then as the
        // support action bar from the binding, which the back arrow setup below uses.
        setToolbar(findViewById<Toolbar>(R.id.tool_bar))
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setHomeButtonEnabled(true)

        supportActionBar?.setHomeIcon(this)

        supportActionBar?.setHomeActionContentDescription(R.string.back)

        // After the root is laid out, the search panel's top margin grows by the value the
        // callback delivers.
        ThreadUtils.postOnLayout(this, binding.root) {
            val lp = binding.addressSearchPanel.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin += it
            binding.addressSearchPanel.layoutParams = lp
        }

        setViewListeners()

        // The marker colour follows the point being edited: index 0 uses IconFromPoint, and any
        // other index uses IconToPoint.
        binding.centerMarker.setMarKerTnt(
            ContextCompat.getColor(
                this,
                if (viewModel.pointIndex == 0) R.color.IconFromPoint else R.color.IconToPoint
            )
        )

        mapPosResolver = MapPosResolver.create(this)

        mapContainer = binding.mapContainer

        // With a map, the resolver and a covering overlay get fresh view ids, are added to the
        // container and the map is set up.
        mapPosResolver?.run {
            id = ViewCompat.generateViewId()
            overlayView = FrameLayout(this@AddressSearchActivity).apply {
                id = ViewCompat.generateViewId()
            }
            // The overlay starts opaque with the container's background, so the map stays hidden
            // until setupMap fades the overlay out.
            overlayView?.alpha = 1f
            overlayView?.background = binding.mapContainer.background

            binding.mapContainer.addView(this)
            binding.mapContainer.addView(overlayView)

            setupMap()

        } ?: run {
            binding.centerMarker.makeGone()
            binding.mapProgress.makeGone()
            binding.mapCopyright.root.makeGone()
            binding.zoomControls.root.makeGone()
        }

    }

    /**
     * Tapping the city chip drops the city filter and reloads addresses for the current map focus;
     * without a map it does nothing.
     */
    private fun onPlaceDetailsClick() {
        if (mapPosResolver == null) return

        launch {
            hidePlaceDetails()
            getAddresses(null, false, true, null)
        }
    }

    /**
     * Connects the map to the screen: the camera controller once the map is ready, the debounced
     * reaction to movement, tap handling, zoom and location buttons, and the initial camera
     * position.
     */
    private fun setupMap() {
        val map = mapPosResolver
        if (map != null) {
            // Runs once the map is ready: object search is enabled only with a selected route and
            // POIs as the view model says, then the overlay fades over 250 ms and the map and
            // center marker appear.
            runWhenMapReady(map) {
                val controller = MapCameraController(
                    this@AddressSearchActivity,
                    this@AddressSearchActivity,
                    mapPosResolver
                )
                controller.setObjectsSearchEnabled(viewModel.isRouteSelected())
                controller.setPoiEnabled(viewModel.isPoiEnabled())
                mapCameraController = controller
                overlayView?.let { overlay ->
                    overlay.animate().alpha(0f).setDuration(250L).withEndAction {
                        binding.mapContainer.removeView(overlay)
                        mapPosResolver?.makeVisible()
                        binding.centerMarker.makeVisible()
                        binding.mapProgress.makeGone()
                    }.start()
                }
            }
        }

        // Everything from here runs at once, without waiting for the map to be ready.
        binding.mapControls.visibility = View.VISIBLE

        initViewControlsAndShowAddressPosition()

        updateZoomButtons(
            mapPosResolver,
            binding.zoomControls.zoomIn,
            binding.zoomControls.zoomOut
        )

        mapPosResolver?.getInteractionState()?.observe(this) { state ->
            if (state == MapPosResolver.InteractionState.Moving) {
                // Each state change clears pending handler work. Only the last Idle state's
                // 350 ms callback survives, so a burst of states causes one address reload.
                mapHandler.removeCallbacksAndMessages(null)
                // From now on, location fixes no longer move the camera.
                wasInteractWithMap = true
                // While the map moves, the search, list and bottom panels are hidden; the watcher
                // restarts on idle and brings the search panel back.
                stopPanelWatcher()
                hideKeyboardAndClearFocus()
                hideAddressesList()
                hideSearchPanel()
                hideBottomPanel()
                updateZoomButtons(
                    mapPosResolver,
                    binding.zoomControls.zoomIn,
                    binding.zoomControls.zoomOut
                )
                if (!isCopyrightShown()) {
                    val copyright = binding.mapCopyright.root
                    copyright.makeVisible()
                    copyright.movementMethod = LinkMovementMethod.getInstance()
                    scheduleHide(copyright) { copyright.makeInvisible() }
                    setCopyrightShown(true)
                }
                // Raised while moving; onAddressesLoaded drops it when accepted results arrive.
                binding.centerMarker.raise()
            } else {
                mapHandler.removeCallbacksAndMessages(null)
                // On rest, the camera controller is pointed at the new focus before the delayed
                // reload is posted.
                mapPosResolver?.focusPos?.let { focusPos ->
                    mapCameraController?.moveTo(focusPos)
                }
                // The reload waits 350 ms after the map came to rest.
                mapHandler.postDelayed({ onMapIdleAfterInteraction() }, 350L)
            }
        }

        // Taps are posted to mapHandler after clearing it, so a tap cancels a pending idle reload;
        // a tap while the map is still moving is ignored.
        mapPosResolver?.setMapEventListener(object : MapEventListener() {
            override fun onMapClicked(mapClickInfo: MapClickInfo) {
                mapHandler.removeCallbacksAndMessages(null)
                mapHandler.post {
                    if (!isFinishing && mapPosResolver != null) {
                        if (mapPosResolver?.isMoving != true) {
                            mapHandler.removeCallbacksAndMessages(null)
                            // Focus moves to the tap over 0.3 s, and addresses load for that exact
                            // point, which becomes lastMapPoint.
                            mapPosResolver?.setFocusPos(mapClickInfo.clickPos, 0.3f)
                            mapCameraController?.moveTo(mapClickInfo.clickPos)
                            getAddresses(mapClickInfo.clickPos, false, true, null)
                        }
                    } else {
                        // If the screen is finishing or the map is gone, the listener unregisters
                        // itself instead.
                        mapPosResolver?.setMapEventListener(null)
                    }
                }
            }

            override fun onMapIdle() {}

            override fun onMapMoved() {}

            override fun onMapStable() {}
        })

        binding.zoomControls.zoomIn.setOnTouchListener { v, event -> onZoomInTouch(v, event) }
        binding.zoomControls.zoomOut.setOnTouchListener { v, event -> onZoomOutTouch(v, event) }

        binding.zoomControls.location.setOnClickListener { onLocationClick() }

        binding.zoomControls.root.makeVisible()

        // Places the location marker at the last known fix, if there is one, before fresh updates
        // arrive.
        updateLocationMarker(locationCenter.getLastLocation())

        (binding.centerMarker.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // measure(0, 0) passes UNSPECIFIED specs, so the marker reports its natural size
            // before layout; half of that height is added to its bottom margin, for example 24 px
            // for a 48 px marker.
            binding.centerMarker.measure(0, 0)
            bottomMargin += binding.centerMarker.measuredHeight / 2
        }
    }

    /**
     * ACTION_DOWN returns true so the view keeps receiving the gesture. Zoom animates while the
     * button is held and stops on up or cancel, after which the zoom buttons' states are
     * refreshed.
     */
    private fun onZoomInTouch(view: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startZoomAnimation(mapPosResolver, zoomIn = true)
                addressSearchAnalytics.onZoomIn(this::class.java.simpleName)
                // The pressed state is set by hand because this listener consumes the events the
                // button would use for it.
                binding.zoomControls.zoomIn.isPressed = true
                true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopZoomAnimation(mapPosResolver)
                binding.zoomControls.zoomIn.isPressed = false
                updateZoomButtons(
                    mapPosResolver,
                    binding.zoomControls.zoomIn,
                    binding.zoomControls.zoomOut
                )
                true
            }

            else -> false
        }
    }

    /**
     * Mirror of onZoomInTouch for zooming out.
     */
    private fun onZoomOutTouch(view: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startZoomAnimation(mapPosResolver, zoomIn = false)
                addressSearchAnalytics.onZoomOut(this::class.java.simpleName)
                binding.zoomControls.zoomOut.isPressed = true
                true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopZoomAnimation(mapPosResolver)
                binding.zoomControls.zoomOut.isPressed = false
                updateZoomButtons(
                    mapPosResolver,
                    binding.zoomControls.zoomIn,
                    binding.zoomControls.zoomOut
                )
                true
            }

            else -> false
        }
    }

    /**
     * Does nothing without location permission; otherwise it centers on the user with animation
     * and reloads addresses there.
     */
    private fun onLocationClick() {
        if (!checkLocationPermission()) return

        launch {
            moveToMyLocation(true, true)
        }
    }

    /**
     * Runs 350 ms after the map settles. If the map moved again meanwhile, it returns, and the
     * next rest posts a fresh callback.
     */
    private fun onMapIdleAfterInteraction() {
        if (mapPosResolver?.isMoving == true) {
            return
        }

        val map = mapPosResolver
        if (!isFinishing && map != null) {
            startPanelWatcher()
            // A changed zoom is stored, marks the zoom as user-chosen and redraws driver markers
            // for the new scale.
            if (zoomLevel != map.zoom.toDouble()) {
                zoomLevel = map.zoom.toDouble()
                wasZoomed = true
                updateDriverMarkers(map, driverPositions, true)
            }
            addressSearchAnalytics.onMapMoved()
            getAddresses(null, false, true, null)
            updateZoomButtons(
                mapPosResolver,
                binding.zoomControls.zoomIn,
                binding.zoomControls.zoomOut
            )
        } else {
            // When finishing or without a map, map events are detached instead of loading.
            mapPosResolver?.setMapEventListener(null)
        }
    }

    /**
     * A null fix leaves the marker where it was.
     */
    private fun updateLocationMarker(location: Location?) {
        location ?: return
        myLocationMarker?.setPos(GeoUtils.createMapPos(
            location.longitude,
            location.latitude
        ))
        myLocationMarker?.isVisible = true
    }

    /**
     * Failures are only printed.
     */
    private fun hideKeyboardAndClearFocus() {
        runCatching {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(binding.searchBar.windowToken, 0)
            binding.searchBar.clearFocus()
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Routes a lookup. When isLongPoll is false and a map exists, it resolves addresses at
     * inMapPos or, when that is null, at the map focus. Otherwise it runs a text search with q, or
     * with the search bar text when q is null or empty. Example: a map tap calls (pos, false,
     * true, null) and takes the positional branch, while typing calls (null, true, true, null,
     * false, searchDelay) and searches the bar text.
     */
    private fun getAddresses(
        inMapPos: MapPos?,
        isLongPoll: Boolean,
        moveCamera: Boolean,
        q: String?,
        needZoomToSinglePoint: Boolean = false,
        delay: Long = 0L
    ) {
        val map = mapPosResolver

        if (!isLongPoll && map != null) {
            val clickPos = inMapPos ?: map.focusPos
            // Recorded before loading, so onAddressesLoaded can reject responses for earlier
            // positions.
            lastMapPoint = clickPos?.let { MapPosParcelable.from(it) }

            hideAddressesList()

            // With a route selected, nearby map objects refine the lookup: first within 300 of the
            // point, then, if none are found, within the view model's search radius when it is
            // positive, and otherwise none.
            if (viewModel.isRouteSelected() && clickPos != null) {
                // Cancelling the previous job keeps only the newest lookup.
                addressJob?.cancel()
                addressJob = launch {
                    val closestMapObjects = GeoUtils.findMapObjects(
                        mapPosResolver!!,
                        clickPos,
                        300f,
                        true,
                        viewModel.isPoiEnabled()
                    )
                    if (closestMapObjects.isNotEmpty()) {
                        viewModel.loadAddressesByPos(
                            clickPos,
                            moveCamera,
                            GeoUtils.getClosestMapObject(closestMapObjects),
                            null,
                            delay,
                            this@AddressSearchActivity
                        )
                    } else if (viewModel.getSearchRadius() > 0f) {
                        val closestMapObjectsAll = GeoUtils.findMapObjects(
                            mapPosResolver!!,
                            clickPos,
                            viewModel.getSearchRadius(),
                            false,
                            viewModel.isPoiEnabled()
                        )
                        // toClosestMapObjectData gives a pair whose parts go into the third and
                        // fourth arguments; a null result passes two nulls.
                        val mapObject = GeoUtils.toClosestMapObjectData(clickPos, closestMapObjectsAll)
                        viewModel.loadAddressesByPos(
                            clickPos,
                            moveCamera,
                            mapObject?.first,
                            mapObject?.second,
                            delay,
                            this@AddressSearchActivity
                        )
                    } else {
                        viewModel.loadAddressesByPos(
                            clickPos,
                            moveCamera,
                            null,
                            null,
                            delay,
                            this@AddressSearchActivity
                        )
                    }
                }
            } else if (clickPos != null) {
                // Without a route selection, the point alone is looked up.
                viewModel.loadAddressesByPos(
                    clickPos,
                    moveCamera,
                    null,
                    null,
                    delay,
                    this
                )
            }
        } else if (q.isNullOrEmpty()) {
            // Text search on whatever the bar holds, which may be empty; the third argument is
            // false here and true when q was given.
            viewModel.searchAddresses(
                binding.searchBar.text?.toString() ?: "",
                moveCamera,
                false,
                needZoomToSinglePoint,
                delay
            )
        } else {
            // An explicit query, such as a speech result, hides the bottom panel and the list
            // until results arrive.
            viewModel.searchAddresses(q, moveCamera, true, needZoomToSinglePoint, delay)
            hideBottomPanel()
            hideAddressesList()
        }
        // The clear and voice buttons are refreshed on every call.
        updateEmptyStateViews()
    }

    /**
     * Ignores results while the map moves, and results for a position other than lastMapPoint.
     * Example: a response for a tap at A that arrives after a tap at B is dropped, because
     * lastMapPoint already holds B.
     */
    private fun onAddressesLoaded(
        response: List<RoutePointResponse>,
        changeCamera: Boolean,
        needZoomToSinglePoint: Boolean,
        query: String?,
        inMapPos: MapPos?
    ) {
        if (mapPosResolver?.isMoving == true) {
            return
        }

        if (inMapPos != null) {
            val lastPoint = lastMapPoint
            if (lastPoint != null && !GeoUtils.isSamePos(inMapPos, lastPoint.pos)) {
                return
            }
        }

        // Any accepted result ends the raised-marker state.
        binding.centerMarker.drop()
        // A zoom-to-single-point result puts the query back into the bar with the cursor at its
        // end, then refreshes the list.
        if (needZoomToSinglePoint && response.isNotEmpty()) {
            if (!query.isNullOrEmpty()) {
                binding.searchBar.setText(query)
                runCatching {
                    binding.searchBar.setSelection(query.length)
                }
            }
            refreshAddressList()
        }
        // Otherwise the list refreshes only when the camera may change and there is a query or the
        // bar has focus.
        if (!needZoomToSinglePoint &&
            (!query.isNullOrEmpty() || binding.searchBar.isFocused) &&
            changeCamera
        ) {
            refreshAddressList()
        }
        // Positional results while the bar is unfocused select the first address and move the
        // camera to it; an empty result clears the bar and shows the search panel.
        if (inMapPos != null && !binding.searchBar.hasFocus()) {
            if (changeCamera && mapPosResolver != null && response.isNotEmpty()) {
                val firstAddress = response.getOrNull(0)
                handleRoutePointWithCameraUpdate(firstAddress)
            }
            if (response.isEmpty()) {
                binding.searchBar.setText("")
                showSearchPanel()
            }
        }
        updateEmptyStateViews()
    }

    /**
     * Selects the point, then shows the city chip only when the point lies in a city other than
     * the selected one; a null or non-positive cityId hides the chip.
     */
    private fun handleRoutePointWithCameraUpdate(routePoint: RoutePointResponse?) {
        selectRoutePoint(routePoint)
        binding.searchBar.setText("")
        viewModel.updatePlaceDetails(routePoint)

        val cityId = routePoint?.cityId
        if (cityId != null && cityId > 0) {
            val selectedCity = viewModel.getCityAndLocation().first
            if (cityId != selectedCity?.id) {
                showPlaceDetails()
            } else {
                hidePlaceDetails()
            }
        } else {
            hidePlaceDetails()
        }
    }

    /**
     * Clears the current address and switches the bottom panel to its region error mode.
     */
    private fun onAddressesError(throwable: Throwable) {
        if (throwable is RegionNotAvailableException) {
            viewModel.currentAddress = null
            showBottomPanel(null, throwable)
        }
    }

    private fun hidePlaceDetails() {
        binding.placeDetails.makeGone()
        viewModel.clearPlaceDetails()
    }

    /**
     * The popup is dismissed only while the activity is started, and any exception from dismiss is
     * swallowed; the reference is dropped either way.
     */
    private fun dismissPopup() {
        if (isStarted()) {
            runCatching {
                popupWindow?.dismiss()
            }
        }
        popupWindow = null
    }

    /**
     * Restores what the screen shows at start. In search mode it shows the city chip for a current
     * address, then shows the cached list or focuses the bar and starts a text search. The camera
     * then goes, in order of preference, to the saved map point, the current address at zoom 17,
     * the selected city at zoom 12, or the user's location.
     */
    private fun initViewControlsAndShowAddressPosition() {
        // Tracks whether a lookup has already started, so the fallbacks below don't start a second
        // one.
        var addressesRequested = false
        val routePointWasSelected = viewModel.isSearchMode()
        if (routePointWasSelected) {
            val lastRoutePoint = viewModel.currentAddress
            if (lastRoutePoint != null) {
                binding.searchBar.setText("")
                runCatching {
                    binding.searchBar.setSelection(binding.searchBar.text?.length ?: 0)
                }
                showPlaceDetails()
            } else {
                binding.searchBar.setText("")
                hidePlaceDetails()
            }

            val addresses = viewModel.getAddressesState().items
            if (addresses.isNotEmpty()) {
                showAddressesList()
            } else {
                binding.searchBar.requestFocus()
                showKeyboard()
                getAddresses(null, true, true, null)
                addressesRequested = true
            }
        } else if (viewModel.currentAddress == null) {
            hideBottomPanel()
        }

        // The restored or default zoomLevel is applied first, with no animation.
        if (mapPosResolver != null) {
            mapPosResolver?.setZoom(zoomLevel.toFloat(), 0f)
            val lastPoint = lastMapPoint
            // A saved point means recreation: focus returns there and, outside search mode, the
            // bottom panel comes back with the current address.
            if (lastPoint != null) {
                mapPosResolver?.setFocusPos(lastPoint.pos, 0f)
                if (!routePointWasSelected) {
                    showPlaceDetails()
                    showBottomPanel(viewModel.currentAddress)
                }
            } else {
                val initialRoutePoint = viewModel.currentAddress
                if (initialRoutePoint != null) {
                    var moveCamera = true
                    val currentPoint: MapPos?
                    if (initialRoutePoint.lat != null && initialRoutePoint.lat != 0.0 &&
                        initialRoutePoint.lon != null && initialRoutePoint.lon != 0.0
                    ) {
                        moveCameraTo(
                            initialRoutePoint.lat,
                            initialRoutePoint.lon,
                            17.0
                        )
                        if (!routePointWasSelected) {
                            showPlaceDetails()
                            showBottomPanel(viewModel.currentAddress)
                        }
                        currentPoint = GeoUtils.createMapPos(
                            initialRoutePoint.lon!!,
                            initialRoutePoint.lat!!
                        )
                        // The camera has already moved here, so the lookup below doesn't move it
                        // again.
                        moveCamera = false
                    } else {
                        // Without coordinates, the selected city, fetched in a coroutine, gives
                        // the camera target at zoom 12; with no city, the user's location is used
                        // without loading addresses.
                        launch {
                            val city = viewModel.getSelectedCity()
                            if (city != null) {
                                moveCameraTo(city.lat, city.lon, 12.0)
                                getAddresses(null, false, moveCamera, null)
                                addressesRequested = true
                            } else {
                                addressesRequested = true
                                moveToMyLocation(false, false)
                            }
                        }
                        currentPoint = null
                    }

                    // Loads addresses for the current point unless a lookup has already started or
                    // cached items exist.
                    if (!addressesRequested && viewModel.getAddressesState().items.isEmpty()) {
                        getAddresses(currentPoint, false, moveCamera, null)
                    }
                } else {
                    // No current address: the camera goes to another city's location at zoom 12,
                    // or else to the user's location, which loads addresses unless a search has
                    // already started.
                    val cityAndLocation = viewModel.getCityAndLocation()
                    if (viewModel.isOtherCitySelected()) {
                        val location = cityAndLocation.second
                        moveCameraTo(location?.latitude, location?.longitude, 12.0)
                    } else {
                        moveToMyLocation(false, !addressesRequested)
                    }
                }
            }
        }
    }

    /**
     * Makes routePoint the current address. It resets the chip and the bar, moves focus to the
     * point's coordinates when they differ from the current focus, pans to its highlight if there
     * is one, and shows the search and bottom panels. A null point does nothing.
     */
    private fun selectRoutePoint(routePoint: RoutePointResponse?) {
        if (routePoint == null) {
            return
        }

        viewModel.updatePlaceDetails(routePoint)

        hidePlaceDetails()
        binding.searchBar.setText("")
        if (mapPosResolver != null) {
            val latitude = routePoint.lat
            val longitude = routePoint.lon
            if (latitude != null &&
                longitude != null &&
                latitude != 0.0 &&
                longitude != 0.0
            ) {
                val pos = GeoUtils.createMapPos(longitude, latitude)
                // Skipped when the map is already at this position, so no extra animated move
                // starts.
                if (!GeoUtils.isSamePos(pos, mapPosResolver?.focusPos)) {
                    mapPosResolver?.setFocusPos(pos, 0.3f)
                }
            }
        }
        val highlightPoint = routePoint.highlight
        if (highlightPoint != null) {
            val highlightLat = highlightPoint.lat
            val highlightLon = highlightPoint.lon
            if (highlightLat != null && highlightLon != null) {
                mapCameraController?.moveTo(
                    GeoUtils.createMapPos(highlightLon, highlightLat)
                )
            }
        }

        showSearchPanel()
        viewModel.currentAddress = routePoint
        showBottomPanel(viewModel.currentAddress)
    }

    /**
     * Falls back to the selected city's location when there is no fix, and returns when neither
     * exists. A city center zooms to 12 and a real fix to 17, and only a real fix sets wasZoomed,
     * so a later fix can still zoom in. Example: no fix, a known city and wasZoomed false give
     * zoom 12, and wasZoomed stays false.
     */
    private fun moveToMyLocation(
        animate: Boolean,
        loadAddresses: Boolean
    ) {
        var location = locationCenter.getLastLocation()
        var isCityCenter = false

        if (location == null) {
            val cityLocation = viewModel.getCityAndLocation().second
            location = if (cityLocation != null) {
                isCityCenter = true
                GeoUtils.createLocation(latitude = cityLocation.latitude, longitude = cityLocation.longitude)
            } else {
                null
            }
            if (location == null) {
                return
            }
        }

        if (mapPosResolver != null) {
            val currentPoint = GeoUtils.createMapPos(location.longitude, location.latitude)
            if (!wasZoomed) {
                wasZoomed = !isCityCenter
                zoomLevel = if (isCityCenter) 12.0 else 17.0
                // The zoom animates over 0.3 s only when animate is true.
                mapPosResolver?.setZoom(zoomLevel.toFloat(), if (animate) 0.3f else 0f)
            }
            if (animate) {
                mapPosResolver?.setFocusPos(currentPoint, 0.3f)
            } else {
                mapPosResolver?.setFocusPos(currentPoint, 0f)
            }
        }

        val pos = GeoUtils.createMapPos(location.longitude, location.latitude)
        mapCameraController?.moveTo(pos)
        if (loadAddresses) {
            // A pending idle reload is cancelled so only this lookup runs.
            mapHandler.removeCallbacksAndMessages(null)
            getAddresses(pos, false, true, null)
        }
    }

    /**
     * Returns early without a map or with null or 0.0 coordinates. The zoom argument applies only
     * while wasZoomed is false, and a null zoom re-applies the current zoomLevel.
     */
    private fun moveCameraTo(lat: Double?, lon: Double?, zoom: Double?) {
        if (mapPosResolver == null ||
            lat == null ||
            lon == null ||
            lat == 0.0 ||
            lon == 0.0
        ) {
            return
        }

        val currentPoint = GeoUtils.createMapPos(lon, lat)
        if (!wasZoomed) {
            if (zoom != null) {
                zoomLevel = zoom
            }
            mapPosResolver?.setZoom(zoomLevel.toFloat(), 0.3f)
        }

        mapCameraController?.moveTo(currentPoint)
        mapPosResolver?.setFocusPos(currentPoint, 0f)
    }

    /**
     * Either keeps the screen open on the chosen point or ends it, handing the point back as a
     * result or to MainActivityV2.
     */
    private fun finishWithResult(routePoint: RoutePointResponse?, needSaveLastAddress: Boolean) {
        hideKeyboardAndClearFocus()

        if (needSaveLastAddress && routePoint != null) {
            viewModel.rememberAddress(routePoint)
        }

        // With shouldStayAfterSelect the screen stays open and shows the point; calls with
        // needSaveLastAddress false always leave.
        if (needSaveLastAddress && viewModel.shouldStayAfterSelect()) {
            hideAddressesList()
            selectRoutePoint(routePoint)
        } else {
            // The extras carry the point index under point and the address under address;
            // navigateToMain sends them to MainActivityV2 instead of returning them as a result.
            val intent = Intent()
            intent.putExtra("point", viewModel.pointIndex)
            intent.putExtra("address", routePoint)

            if (viewModel.navigateToMain) {
                intent.setClass(this, MainActivityV2::class.java)
                startActivity(intent)
            } else {
                setResult(Activity.RESULT_OK, intent)
            }
            addressSearchAnalytics.onAddressChosen()
            finish()
        }
    }

    /**
     * positions may be null; analytics then records 0 drivers.
     */
    private fun onDriverPositions(positions: List<DriverPosition>?) {
        super.updateDriverMarkers(mapPosResolver, positions?.toMutableList(), true)
        addressSearchAnalytics.onDriversShown(positions?.size ?: 0)
    }

    /**
     * Without a current address the button does nothing; the city id is reported as -1 when no
     * city is selected.
     */
    private fun confirmCurrentAddress() {
        val routePoint = viewModel.currentAddress ?: return
        addressSearchAnalytics.onAddressConfirmed(
            routePoint,
            viewModel.getCityAndLocation().first?.id ?: -1
        )
        // Passing false means finishWithResult neither remembers the address nor keeps the screen
        // open.
        onRoutePointSelected(routePoint, false)
    }

    /**
     * The isDisplayed guard keeps a visible panel from replaying its animation; durations use the
     * platform's short animation time.
     */
    private fun showSearchPanel() {
        if (!binding.addressSearchPanel.isDisplayed()) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.top_down)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            binding.addressSearchPanel.startAnimation(animation)
            binding.addressSearchPanel.makeVisible()
        }
    }

    private fun hideSearchPanel() {
        if (binding.addressSearchPanel.isDisplayed()) {
            // The house-number hint is anchored to the bar, so it is dismissed together with the
            // panel.
            dismissPopup()

            val animation = AnimationUtils.loadAnimation(this, R.anim.top_up)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            binding.addressSearchPanel.startAnimation(animation)
            binding.addressSearchPanel.makeGone()
        }
    }

    /**
     * Returns true only when it actually hid the list, which onBackPressed relies on. The center
     * marker fades back in over 300 ms.
     */
    private fun hideAddressesList(): Boolean {
        if (binding.addressesPanel.isDisplayed()) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            binding.addressesPanel.startAnimation(animation)
            binding.addressesPanel.visibility = View.GONE
            binding.centerMarker.animate().cancel()
            binding.centerMarker.animate().alpha(1f).setDuration(300L).start()
            return true
        }
        return false
    }

    /**
     * Closing the panel also stops driver updates and clears needsAddressesRefresh, so onStart
     * won't restart them.
     */
    private fun hideBottomPanel() {
        if (binding.bottomPanel.isDisplayed()) {
            needsAddressesRefresh = false
            viewModel.stopDriversUpdates()
            val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            binding.bottomPanel.startAnimation(animation)
            binding.bottomPanel.makeGone()
        }
    }

    /**
     * Fades the center marker out over 150 ms while the list covers the map; returns true only
     * when it showed the list.
     */
    private fun showAddressesList(): Boolean {
        if (!binding.addressesPanel.isDisplayed()) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up_without_alpha)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            binding.addressesPanel.startAnimation(animation)
            binding.addressesPanel.visibility = View.VISIBLE
            binding.centerMarker.animate().cancel()
            binding.centerMarker.animate().alpha(0.0f).setDuration(150L).start()
            return true
        }
        return false
    }

    /**
     * Has two modes. With a region message in the exception, the address rows are hidden, the
     * error text is shown and a call button appears when a phone is given; otherwise the address
     * rows are shown. In both modes driver updates start and the title, icon colour and
     * description are filled from response.
     */
    private fun showBottomPanel(
        response: RoutePointResponse?,
        exception: RegionNotAvailableException? = null
    ) {

        if (exception?.regionMessage.isNullOrEmpty()) {
            binding.regionErrorMessage.makeGone()

            binding.addressHeader.makeVisible()
            binding.bCallCenter.makeGone()
            // Callbacks are cleared so a hidden call button keeps no reference to an earlier
            // exception.
            binding.bCallCenter.setCallbacks(null)

            binding.pointIcon.makeVisible()
            binding.pointTitle.makeVisible()
            binding.addressTitle.makeVisible()
            binding.addressDescription.makeVisible()
            binding.confirmAddress.makeVisible()

        } else {
            addressSearchAnalytics.onRegionNotAvailable()

            binding.regionErrorMessage.text = exception?.regionMessage
            binding.regionErrorMessage.makeVisible()

            binding.addressHeader.makeGone()

            if (!exception?.phone.isNullOrBlank()) {
                binding.bCallCenter.makeVisible()
                binding.bCallCenter.setCallbacks(object : TextAccentButton.ButtonCallbacks {
                    override fun onClick(id: Int) {
                        addressSearchAnalytics.onCallCenterClicked()

                        val context = binding.bCallCenter.context
                        EventTracker.tryOpen(context, exception?.phone)
                    }

                })
            }

            binding.pointTitle.makeGone()
            binding.pointIcon.makeGone()
            binding.addressTitle.makeGone()
            binding.addressDescription.makeGone()
            // Invisible rather than gone, so the button keeps its space in the layout.
            binding.confirmAddress.makeInvisible()
        }

        // Lets onStart resume driver updates when the screen comes back.
        needsAddressesRefresh = true
        viewModel.startDriversUpdates()

        binding.pointTitle.text = viewModel.getPointTitle(this)
        binding.pointIcon.setColorFilter(
            ContextCompat.getColor(
                this,
                if (viewModel.pointIndex == 0) {
                    R.color.IconFromPoint
                } else {
                    R.color.IconToPoint
                }
            )
        )
        binding.addressTitle.text =
            response?.getTitle(viewModel.getCityAndLocation().first?.id)

        // The description is hidden when it is empty or when response is null.
        binding.addressDescription.visibility =
            if (response?.getDescription(true).isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.addressDescription.text = response?.getDescription(true) ?: ""

        if (!binding.bottomPanel.isDisplayed()) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            binding.bottomPanel.startAnimation(animation)
            binding.bottomPanel.makeVisible()
        }
    }

    /**
     * Passes the view model's items and the bar text to the adapter, scrolls to the top, shows the
     * list unless the map is moving, pans to the first item's highlight point and hides the bottom
     * panel. Analytics is posted so it runs after the list has laid out and can read the first
     * visible position.
     */
    private fun refreshAddressList() {
        val query = binding.searchBar.text?.toString()
        routePointAdapter.updateItems(viewModel.addressItems, query ?: "")
        binding.addressesList.scrollToPosition(0)
        if (viewModel.getAddressesState().items.isNotEmpty()) {
            if (mapPosResolver?.isMoving != true) {
                showAddressesList()
            }
            val firstAddress = viewModel.getAddressesState().items.firstOrNull()
            val highlightPoint = firstAddress?.highlight
            if (highlightPoint != null) {
                val lat = highlightPoint.lat
                val lon = highlightPoint.lon
                if (lat != null && lon != null) {
                    mapCameraController?.moveTo(GeoUtils.createMapPos(lon, lat))
                }
            }
        }
        binding.addressesList.post { updateAddressesAnalytics() }
        hideBottomPanel()
    }

    /**
     * An analytics failure is swallowed; without a LinearLayoutManager the first visible position
     * is reported as 0.
     */
    private fun updateAddressesAnalytics() {
        runCatching {
            val query = binding.searchBar.text?.toString() ?: ""
            val firstVisiblePosition =
                (binding.addressesList.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
            val addresses = viewModel.getAddressesState()
            val lastSearch = viewModel.textAddresses

            addressSearchAnalytics.onAddressesListShown(
                query,
                firstVisiblePosition,
                addresses.items.size,
                lastSearch?.first,
                lastSearch?.second?.size ?: 0
            )
        }
    }

    /**
     * The chip appears only for a known city (cityId above 0 and a name that isn't empty) that
     * differs from the selected city.
     */
    private fun showPlaceDetails() {
        val placeDetails = viewModel.placeDetails

        if (placeDetails.cityId > 0 && placeDetails.cityName.isNotEmpty()) {
            val selectedCity = viewModel.getCityAndLocation().first
            if (selectedCity != null &&
                placeDetails.cityId == selectedCity.id
            ) {
                return
            }

            binding.placeDetails.findViewById<TextView>(R.id.text_value)?.text = placeDetails.cityName
            binding.placeDetails.makeVisible()
        }
    }

    /**
     * Once location is on, the activity listens for fixes and asks for updates.
     */
    override fun onLocationEnabled() {
        super.onLocationEnabled()
        locationCenter.addListener(this)
        launch {
            locationCenter.requestLocationUpdates()
        }
    }

    /**
     * With the list open, the first press closes it and goes back to the map: the bottom panel for
     * the current address, or a fresh lookup at the focus. Otherwise the screen exits with
     * RESULT_CANCELED, or opens MainActivityV2 when navigateToMain is set.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        val listHidden = hideAddressesList()
        if (listHidden) {
            val selectedRoutePoint = viewModel.currentAddress
            addressSearchAnalytics.onBackClicked(
                selectedRoutePoint,
                viewModel.getCityAndLocation().first?.id ?: -1,
                false
            )

            hideKeyboardAndClearFocus()
            viewModel.currentAddress?.let { showBottomPanel(it) } ?: getAddresses(
                null,
                false,
                true,
                null
            )
        } else {
            // Analytics gets the current address only when the first point is being edited.
            addressSearchAnalytics.onBackClicked(
                if (viewModel.pointIndex == 0) viewModel.currentAddress else null,
                viewModel.getCityAndLocation().first?.id ?: -1,
                true
            )
            if (viewModel.navigateToMain) {
                startActivity(Intent(this, MainActivityV2::class.java))
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Restores lastMapPoint, the zoom (17.0 by default) and the two flags before initViews, which
     * uses them to place the camera.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // No Hilt base fills this screen's fields: the container does, before the bases read them
        (application as BaseApplication).graph.injectAddressSearchActivity(this)
        super.onCreate(savedInstanceState)
        binding = AddressSearchBinding.inflate(layoutInflater)

        val contentView = binding.root
        // If the content view can't be set, setup stops here.
        if (!setContentViewSafely(contentView)) return

        addressSearchAnalytics.onScreenOpened()

        lastMapPoint = savedInstanceState?.getParcelable(EXTRA_LAST_MAP_POINT)
        zoomLevel = savedInstanceState?.getDouble(EXTRA_CURRENT_ZOOM_LEVEL, 17.0) ?: 17.0
        wasZoomed = savedInstanceState?.getBoolean(EXTRA_WAS_ZOOMED, false) ?: false
        wasInteractWithMap = savedInstanceState?.getBoolean(EXTRA_WAS_INTERACT_WITH_MAP, false) ?: false

        // A speech result runs a text search with the recognized phrase and doesn't move the
        // camera.
        val listener = object : SpeechRecognizer.Listener {
            override fun onResult(value: String) {
                addressSearchAnalytics.onVoiceRecognized()
                getAddresses(null, true, false, value)
            }

        }

        // Recognition uses the app locale's string form and a hint prompt.
        speechRecognizer.init(
            this,
            listener,
            LocaleSettings.getInstance().getLocale().toString(),
            getString(R.string.address_voice_hint)
        )

        initViews()
    }

    /**
     * Detaches map events and cancels every pending map, panel and lookup task, so no callback
     * runs against a destroyed screen; the camera controller and the recognizer are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapPosResolver?.setMapEventListener(null)
        mapHandler.removeCallbacksAndMessages(null)
        stopPanelWatcher()
        mapCameraController?.release()
        addressJob?.cancel()
        addressJob = null
        speechRecognizer.destroy()
    }

    /**
     * Always moves the location marker. The camera centers on the fix at most once, and only when
     * the user hasn't touched the map, picked a route point or chosen another city, and the
     * previous address has no usable coordinates.
     */
    override fun onLocationUpdated(location: Location?) {
        updateLocationMarker(location)
        if (mapPosResolver == null || myLocationMarker == null) {
            return
        }

        if (myLocationMarker?.isVisible != true || location == null) {
            return
        }

        if (wasInteractWithMap ||
            wasMovedToLocation ||
            routeSelected ||
            viewModel.isOtherCitySelected()
        ) {
            return
        }

        val latitude = viewModel.previousAddress?.lat
        val longitude = viewModel.previousAddress?.lon
        if (latitude == null || longitude == null || latitude == 0.0 || longitude == 0.0) {
            wasMovedToLocation = true
            mapPosResolver?.setZoom(17f, 0f)

            val currentPoint = GeoUtils.createMapPos(location.longitude, location.latitude)
            mapCameraController?.moveTo(currentPoint)

            // The focus is read before setFocusPos moves it to the fix, and checkCityChange works
            // with that value.
            val center = mapPosResolver?.focusPos?.let { LocationUtils.toLocation(it) }
            val isCityNeedChanged = viewModel.checkCityChange(center)

            mapPosResolver?.setFocusPos(currentPoint, 0f)

            // A chosen street keeps its results, so no lookup runs here.
            if (viewModel.hasSelectedStreet()) {
                return
            }

            // A lookup runs only when the user isn't typing and no list is open, and then only
            // when no bottom panel is shown or the city changed.
            if (binding.searchBar.text.isNullOrEmpty() &&
                !binding.searchBar.hasFocus() &&
                !binding.addressesPanel.isDisplayed()
            ) {
                if (!binding.bottomPanel.isDisplayed() || isCityNeedChanged) {
                    mapHandler.removeCallbacksAndMessages(null)
                    getAddresses(currentPoint, false, true, null)
                }
            }
        }
    }

    /**
     * The toolbar's home button acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            addressSearchAnalytics.onHomeClicked()
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Empty results are ignored; only the location request code and 101 reach analytics and
        // the base class.
        if (grantResults.isNotEmpty()) {
            if (requestCode == BaseActivity.locationRequestCode || requestCode == 101) {
                addressSearchAnalytics.onPermissionsResult(permissions, grantResults, this::class.java.simpleName)
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        updateEmptyStateViews()
    }

    /**
     * With a selected street, the clear button replaces the voice button. With empty text, the
     * voice button appears only when started and recognition is available. With text, both buttons
     * are hidden.
     */
    private fun updateEmptyStateViews() {
        val hasSelectedStreet = viewModel.hasSelectedStreet()
        if (hasSelectedStreet) {
            binding.clearStreet.makeVisible()
            binding.voiceSearch.makeGone()
        } else {
            if (binding.searchBar.text.isNullOrEmpty()) {
                binding.clearStreet.makeGone()
                if (isStarted() && speechRecognizer.isAvailable(this)) {
                    binding.voiceSearch.makeVisible()
                }
            } else {
                binding.clearStreet.makeGone()
                binding.voiceSearch.makeGone()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The location button is hidden when prefs reports location mode 0.
        binding.zoomControls.location.visibility =
            if (prefs.getLocationMode() != 0) View.VISIBLE else View.GONE
    }

    /**
     * Saves the map focus, zoom and flags that onCreate restores; the focus is written only when
     * there is a map.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_ADDRESSES_LIST_VISIBLE, binding.addressesPanel.isDisplayed())

        mapPosResolver?.let {
            val focusPos = it.focusPos
            outState.putParcelable(EXTRA_LAST_MAP_POINT, MapPosParcelable.from(focusPos))
        }

        outState.putDouble(EXTRA_CURRENT_ZOOM_LEVEL, zoomLevel)
        outState.putBoolean(EXTRA_WAS_ZOOMED, wasZoomed)
        outState.putBoolean(EXTRA_WAS_INTERACT_WITH_MAP, wasInteractWithMap)
    }

    /**
     * Restores content alpha, binds the status view while hidden, restarts the panel watcher and
     * location updates, and attaches observers; driver updates resume only if the bottom panel was
     * open.
     */
    override fun onStart() {
        super.onStart()

        binding.searchAddressContent.forEach {
            it.alpha = 1f
        }

        binding.statusLayout.statusView.run {
            makeGone()
            bind(this@AddressSearchActivity)
        }

        startPanelWatcher()

        locationCenter.addListener(this)
        launch {
            locationCenter.requestLocationUpdates()
        }

        if (needsAddressesRefresh) {
            viewModel.nearDrivers.observeForever(driverPositionObserver)
            viewModel.startDriversUpdates()
        }

        viewModel.errors.observe(this, errorsObserver)
        // observeForever is paired with removeObserver in onStop, so results are handled only
        // while the screen is started.
        viewModel.addressesResult.observeForever(addressesObserver)
    }

    /**
     * Stops location and driver updates and detaches the forever observers; the errors observer
     * follows the lifecycle by itself.
     */
    override fun onStop() {
        super.onStop()
        locationCenter.removeListener(this)
        viewModel.addressesResult.removeObserver(addressesObserver)
        viewModel.nearDrivers.removeObserver(driverPositionObserver)
        viewModel.stopDriversUpdates()
    }

    // Every 5 seconds brings the search panel back while the map is not being moved.
    private fun startPanelWatcher() {
        // Clearing first keeps at most one watcher chain.
        stopPanelWatcher()
        // Reschedules itself every time, whether or not it acted, until stopPanelWatcher clears
        // uiHandler.
        val runnable = object : Runnable {
            override fun run() {
                if (binding.addressSearchPanel.visibility != View.VISIBLE &&
                    mapPosResolver?.isMoving != true &&
                    !viewModel.hasSelectedStreet()
                ) {
                    showSearchPanel()
                }
                uiHandler.postDelayed(this, 5000L)
            }
        }

        uiHandler.postDelayed(runnable, 5000L)
    }

    private fun stopPanelWatcher() {
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun setViewListeners() {
        super.setViewListeners()

        binding.addressesList.setOnTouchListener { v, event -> onListTouch(v, event) }
        binding.searchBar.setOnFocusChangeListener(this::onSearchFocusChanged)

        binding.searchBar.setOnImeBackListener(object : TokenEditText.OnImeBackListener {
            override fun onImeBack() {
                hideKeyboardAndClearFocus()
            }
        })

        binding.searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Every edit reports to analytics, refreshes the buttons and clears a selected street.
            // A search runs only while the bar has focus, so setText calls made while it is
            // unfocused don't search; the view model supplies the delay.
            override fun afterTextChanged(sequence: Editable?) {
                addressSearchAnalytics.onQueryChanged(sequence?.toString())
                updateEmptyStateViews()
                if (viewModel.hasSelectedStreet()) {
                    viewModel.clearSelectedStreet()
                }

                if (binding.searchBar.hasFocus()) {
                    getAddresses(
                        null,
                        true,
                        true,
                        null,
                        false,
                        viewModel.getSearchDelay(this@AddressSearchActivity)
                    )
                }
            }

        })

        binding.searchBar.setOnKeyListener(SearchKeyListener())

        binding.voiceSearch.setOnClickListener { onVoiceClick() }
        // Hidden first, then shown only when recognition is available.
        binding.voiceSearch.makeGone()

        if (speechRecognizer.isAvailable(this)) {
            binding.voiceSearch.makeVisible()
        } else {
            binding.voiceSearch.makeGone()
        }

        binding.confirmAddress.setOnClickListener { confirmCurrentAddress() }
    }

    /**
     * A failure to start listening shows a short toast.
     */
    private fun onVoiceClick() {
        try {
            speechRecognizer.startListening(this)
        } catch (t: Throwable) {
            Toast.makeText(this, R.string.address_voice_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Touching the list hides the keyboard; returning false leaves scrolling to the list.
     */
    private fun onListTouch(v: View, event: MotionEvent): Boolean {
        hideKeyboard()
        return false
    }

    /**
     * On gaining focus, finished results that aren't empty are shown again; otherwise a fresh text
     * search starts and the bottom panel hides.
     */
    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        addressSearchAnalytics.onSearchFocusChanged(hasFocus)
        if (hasFocus) {
            val addressesState = viewModel.getAddressesState()
            if (addressesState.status is SearchStatus.Done && addressesState.items.isNotEmpty()) {
                refreshAddressList()
            } else {
                getAddresses(null, true, true, null)
                hideBottomPanel()
            }
        }
    }

    /**
     * Any pick marks routeSelected, and a null address goes back. Coordinates and Village points
     * finish the screen at once. Other types update the city chip and focus, then City and Zone
     * narrow the search, Street asks for a house number, and everything else finishes.
     */
    override fun onRoutePointSelected(address: RoutePointResponse?, b: Boolean) {
        routeSelected = true
        if (address == null) {
            addressSearchAnalytics.onEmptyAddressSelected(viewModel.getAddressesState().items.filterNotNull())
            addressSearchAnalytics.onMapMoved()
            onBackPressed()
            return
        }

        val addressType = address.type
        if (addressType != RoutePointResponse.Type.Coordinates &&
            addressType != RoutePointResponse.Type.Village
        ) {
            // The same city as selected hides the chip; a different known city updates and shows
            // the chip unless it already shows that city.
            if (address.cityId == viewModel.getCityAndLocation().first?.id) {
                hidePlaceDetails()
            } else if (address.cityId != null) {
                if (address.cityId != viewModel.placeDetails.cityId) {
                    viewModel.updatePlaceDetails(address)
                    showPlaceDetails()
                }
            }
            if (mapPosResolver != null &&
                address.lat != null &&
                address.lon != null &&
                address.lat != 0.0 &&
                address.lon != 0.0
            ) {
                mapPosResolver?.setFocusPos(GeoUtils.createMapPos(address.lon!!, address.lat!!), 0.3f)
                hideAddressesList()
                hideBottomPanel()
            }
            // City and Zone narrow the search and keep the screen open with an empty bar.
            if (addressType == RoutePointResponse.Type.City ||
                addressType == RoutePointResponse.Type.Zone) {
                viewModel.rememberAddress(address)
                binding.searchBar.setText("")
            } else if (addressType == RoutePointResponse.Type.Street) {
                viewModel.rememberAddress(address)

                // A trailing space after the street name leaves the cursor ready for the house
                // number, which the popup hints at.
                binding.searchBar.setText(address.name + " ")
                runCatching {
                    binding.searchBar.setSelection(binding.searchBar.text?.length ?: 0)
                }
                binding.searchBar.requestFocus()
                showHouseNumberSearch()
                showKeyboard()
            } else {
                hideKeyboardAndClearFocus()
                finishWithResult(address, b)
            }
        } else {
            finishWithResult(address, b)
        }
    }

    /**
     * Any old hint is dismissed first, and the new one is dismissed after 3 seconds.
     */
    private fun showHouseNumberSearch() {
        addressSearchAnalytics.onHouseNumberHintShown()
        dismissPopup()
        popupWindow = TokenEditHelper.showHint(binding.searchBar, getString(R.string.LabelHouseNumber))
        binding.searchBar.postDelayed({
            dismissPopup()
        }, TimeUnit.SECONDS.toMillis(3L))
    }

    /**
     * Returns the service point under service_point together with the point index, the same way
     * finishWithResult does for addresses.
     */
    override fun onServicePointSelected(point: ServiceRoutePoint?) {
        if (point == null) return

        addressSearchAnalytics.onServicePointSelected(
            point,
            viewModel.getAddressesState().items.filterNotNull()
        )
        val intent = Intent()
        intent.putExtra("point", viewModel.pointIndex)
        intent.putExtra("service_point", point)

        if (viewModel.navigateToMain) {
            intent.setClass(this, MainActivityV2::class.java)
            startActivity(intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }

        addressSearchAnalytics.onAddressChosen()
        finish()
    }

    /**
     * Handles key-down events only and returns false, so the field still processes every key.
     */
    private inner class SearchKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                // Delete in an empty bar with a city chip removes the chip and searches again
                // without the city.
                if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    if (binding.searchBar.text.toString().isEmpty() &&
                        viewModel.placeDetails.cityId > 0
                    ) {
                        hidePlaceDetails()

                        if (binding.searchBar.hasFocus()) {
                            getAddresses(
                                null,
                                true,
                                true,
                                null,
                                false,
                                viewModel.getSearchDelay(this@AddressSearchActivity)
                            )
                        }
                    }
                }

                // Enter searches at once, with delay 0 and needZoomToSinglePoint set.
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    getAddresses(null, true, true, null, true, 0L)
                }
            }
            return false
        }
    }

    override fun getLocationExplanation(dialogId: Int): String {
        return when (dialogId) {
            REQUEST_CODE_LOCATION_SEARCH_ADDRESS -> getString(R.string.location_explanation_search_address)
            REQUEST_CODE_LOCATION_PREFS_SEARCH_ADDRESS -> getString(R.string.location_explanation_prefs_search_address)
            REQUEST_CODE_LOCATION_SETTINGS_SEARCH_ADDRESS -> getString(R.string.location_explanation_settings_search_address)
            else -> ""
        }
    }

    override fun onLocationStateChanged(state: LocationState, location: Any?) {
    }
}
