/*
 * Keeps the trip map in step with the bottom sheet. Slide events lift the map overlay by half of
 * how far the sheet has risen and note user drags. State changes reload or refresh trip data,
 * create the map lazily and schedule a delayed centering job that fits the map into the screen
 * area above the sheet. centeringJob holds one job at a time, since each launch cancels the
 * previous one first.
 */
package com.priravik.priravik.feature.trip

import android.view.View
import com.carto.core.MapBounds
import com.carto.core.ScreenBounds
import com.carto.core.ScreenPos
import com.carto.datasources.LocalVectorDataSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import oc.LocationUtils
import geo.GeoUtils
import com.priravik.priravik.ui.widgets.MapPosResolver

class BehaviorCallback(private val activity: TripActivity) : BottomSheetBehavior.BottomSheetCallback() {
    /**
     * Largest sheet top seen so far in pixels, which is the sheet's lowest position. It stays -1
     * until the first slide that happens outside the settling state.
     */
    private var lastTop: Int = -1
    private var canCenter = true
    var centeringJob: Job? = null

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Remember the lowest sheet position so the map can follow the sheet while it moves
        if (lastTop < 0) {
            if (activity.bottomSheetBehavior?.state != BottomSheetBehavior.STATE_SETTLING) {
                lastTop = activity.binding.bottomSheetLayout.top
            }
        } else if (lastTop < activity.binding.bottomSheetLayout.top) {
            lastTop = activity.binding.bottomSheetLayout.top
        }
        val diff = lastTop - activity.binding.bottomSheetLayout.top
        if (diff >= 0) {
            // Integer division runs before the float conversion: lastTop 1200 and top 899 give
            // diff 301, so the overlay moves up by 150 px.
            activity.routeOverlay?.translationY = -1f * (diff / 2)
        }
        activity.bottomSheetBehavior?.let {
            if (it.state == BottomSheetBehavior.STATE_DRAGGING) {
                // After a user drag, centeringTask returns early until allowCentering(true) resets
                // this flag.
                canCenter = false
            }
        }
        activity.setSheetOffset(slideOffset)
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // 4 is STATE_COLLAPSED. Posting defers the reload until after this callback returns.
        if (4 == newState) {
            activity.binding.panelLayout.root.post { hideSheetAction(activity) }
            activity.refreshPanels()
            val pay2Driver = activity.tripViewModel.getTripState().getPay2Driver()
            if (pay2Driver?.enabled == true) {
                activity.showPay2Driver(activity.tripViewModel.getTripState().getPay2Driver())
            }
        }
        if (BottomSheetBehavior.STATE_HALF_EXPANDED == newState || BottomSheetBehavior.STATE_EXPANDED == newState) {
            activity.binding.panelLayout.root.post { showSheetAction(activity) }
            activity.requestTripUpdate()
            val pay2Driver = activity.tripViewModel.getTripState().getPay2Driver()
            if (pay2Driver?.enabled == true) {
                activity.handlePay2Driver2(activity.tripViewModel.getTripState().getPay2Driver())
            }
            activity.onRouteReady()
        }
        // Centering is scheduled only when the sheet is not being dragged and currentZoom lies in
        // 0..1; any other case cancels a pending run.
        if (newState != BottomSheetBehavior.STATE_DRAGGING && !(activity.currentZoom < 0 || activity.currentZoom > 1)) {
            centeringJob?.cancel()
            centeringJob = activity.launch { centeringTask(500) }
        } else {
            centeringJob?.cancel()
        }
        // The map is created on the first dragging, expanded, collapsed or half-expanded state;
        // settling and hidden states never trigger it.
        if (activity.routeOverlay == null && activity.isMapEnabled()) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING
                || newState == BottomSheetBehavior.STATE_EXPANDED
                || newState == BottomSheetBehavior.STATE_COLLAPSED
                || newState == BottomSheetBehavior.STATE_HALF_EXPANDED
            ) {
                activity.initMap()
            }
        }
    }

    /**
     * Waits out the delay, then bails out if the map is gone, the activity is closing or centering
     * is off.
     */
    suspend fun centeringTask(delayMillis: Long) {
        delay(delayMillis)
        val routeOverlay = activity.routeOverlay
        if (routeOverlay == null || activity.isFinishing || activity.isDestroyed || !canCenter) return
        // The map is busy right now, so try again a bit later
        if (routeOverlay.getInteractionState().value == MapPosResolver.InteractionState.Moving) {
            centeringJob?.cancel()
            centeringJob = activity.launch { centeringTask(1000) }
            return
        }

        val sheetHeight = activity.routeStatus
        // Nothing moves when routeStatus equals the sheet layout's current height.
        if (sheetHeight == activity.binding.bottomSheetLayout.height) {
            return
        }

        val order = activity.tripViewModel.getTrackOrder()
        // Takes the nav layer's extent when the order has no route, otherwise the map layer's. The
        // task stops if that layer has no local vector extent.
        val mapRange = if (order?.route().isNullOrEmpty()) {
            (activity.navLayer?.dataSource as? LocalVectorDataSource)?.dataExtent
        } else {
            (activity.mapLayer?.dataSource as? LocalVectorDataSource)?.dataExtent
        } ?: return
        val mapPos = activity.mapPos ?: return
        val mapView = activity.routeOverlay ?: return

        val location = activity.location
        // A zero-size bounds pins the camera on one point: the user location when it is known and
        // non-zero, otherwise mapPos.
        val bounds = if (activity.initialized && location != null && !LocationUtils.isZero(location)) {
            MapBounds(GeoUtils.toMapPos(location), GeoUtils.toMapPos(location))
        } else {
            MapBounds(activity.mapPos, activity.mapPos)
        }
        // Keep the visible map area above the bottom sheet
        val mapScreenRange = ScreenBounds(
            ScreenPos(0f, 0f),
            ScreenPos(mapView.width.toFloat(), (mapView.height - sheetHeight * 3 / 5).toFloat())
        )
        // With a 2000 px tall map and sheetHeight 1000, the target area ends at 2000 - 600 = 1400
        // px.
        mapView.moveToFitBounds(bounds, mapScreenRange, true, .5f)
    }

    /**
     * This is the only way to turn centering back on after a drag has cleared canCenter.
     */
    fun allowCentering(allowed: Boolean) {
        canCenter = allowed
    }

    private fun hideSheetAction(activity: TripActivity) {
        activity.reloadTrip()
    }

    private fun showSheetAction(activity: TripActivity) {
        activity.hideRouteSheet()
    }
}
