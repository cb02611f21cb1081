package com.priravik.priravik.feature.trip

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import com.carto.core.MapBounds
import com.carto.core.MapPos
import com.carto.core.MapPosVector
import com.carto.core.ScreenBounds
import com.carto.core.ScreenPos
import com.carto.styles.LineStyleBuilder
import com.carto.vectorelements.Line
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.ui.widgets.MapPosResolver
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.dialog.OptionsDialog
import ui.ThrottledClickListener
import jb.RatingDialog
import kb.ContactPickerDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lb.CallDialog
import app.binding.ActivityTripBinding
import oc.LocationUtils
import oc.isZero
import oc.positionOf
import ob.PayToDriverDialog
import ui.meetpoint.MeetPointDialog
import app.extensions.hide
import app.extensions.setVisible
import app.extensions.show

class TripActivity : TripBaseActivity(),
    OptionsDialog.OptionsListener,
    CancelContract.CancelListener,
    RatingDialog.RatingListener,
    PayToDriverDialog.PayToDriverListener,
    MeetPointDialog.Listener,
    CallDialog.CallDialogListener,
    ContactPickerDialog.ContactPickerListener {

    companion object

    private var focusPos: MapPos? = null

    private lateinit var binding: ActivityTripBinding

    private var collapseBottomSheet: Boolean = false

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var mapView: MapPosResolver? = null

    private var overlayView: View? = null

    private var bottomSheet: Job? = null

    private var extraInfoShown: Boolean = false

    private var isAnimating: Boolean = false

    private var driverCentering: Boolean = false

    private val bottomSheetCallback = TripBottomSheetCallback()

    private val intentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private fun applySheetState(
        forceAnimates: Boolean,
        bottomSheetShouldPeek: Boolean,
        extraInfoShown: Boolean
    ) {
        updateContentPadding()
        updateBottomSheetPeek()

        // A call while isAnimating is set does nothing unless forceAnimates is passed; the flag is
        // set on the first call that gets through.
        if (!isAnimating || forceAnimates) {
            isAnimating = true
            if (bottomSheetShouldPeek || collapseBottomSheet) {
                // a pending collapse on an already collapsed sheet re-applies the collapsed state
                val shouldReloadTrip = collapseBottomSheet &&
                        bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED
                // The pending collapse is used up here, so a later call with bottomSheetShouldPeek
                // false expands the sheet.
                collapseBottomSheet = false
                @Suppress("DEPRECATION")
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                hide(binding.infoPanel)
                // A plain peek stops here; only the pending-collapse case goes on to rerun the
                // callback.
                if (!shouldReloadTrip)
                    return
                // The callback is run by hand with the current state so the collapsed-state
                // handling runs again.
                bottomSheetBehavior?.let { behavior ->
                    @Suppress("DEPRECATION")
                    bottomSheetCallback.onStateChanged(binding.tripContent, behavior.getState())
                }
            } else {
                @Suppress("DEPRECATION")
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                if (extraInfoShown)
                    show(binding.infoPanel)
            }
        }
    }

    private fun launchIntentFromView(action: Pair<Intent, *>, view: View) {
        startActivity(action.first)
    }

    private fun setupMapView() {
        // Runs once; a second call keeps the existing map and overlay.
        if (mapView != null)
            return

        mapView = MapPosResolver.create(this)
        setMapContainer(binding.mapContainer)
        mapView?.let { map ->
            map.id = ViewCompat.generateViewId()
            // The overlay takes the container background and hides the map until setup ends, then
            // fades out in setupMap.
            overlayView = FrameLayout(this).apply {
                id = ViewCompat.generateViewId()
            }
            overlayView?.alpha = 1f
            overlayView?.background = binding.mapContainer.background
            binding.mapContainer.addView(map)
            binding.mapContainer.addView(overlayView)
            setupMap()
        } ?: run {
            hide(binding.progress)
            hide(binding.extraInfo.root)
            hide(binding.tripInfoCard.root)
        }
    }

    private fun setupMap() {
        initMapView(mapView) {
            val mapView = this@TripActivity.mapView
            val routePoints = viewModel.getTrip().getRoutePoints()
            val trackOrder = viewModel.getTrackOrder()
            drawTrackOrder(mapView, routePoints, trackOrder)
            // Read again after drawTrackOrder rather than reusing trackOrder.
            val trackOrder2 = viewModel.getTrackOrder()
            if (trackOrder2 == null) {
                showDefaultMap()
            } else {
                handleTrackOrder(trackOrder2)
                val location = getLocation()
                // A missing location, or one at zero, falls back to the default map even when a
                // track order exists.
                if (location == null || LocationUtils.isZero(location)) {
                    showDefaultMap()
                }
            }

            // Posted so the fade starts after the map view is laid out; it is skipped once the
            // activity is no longer started.
            this@TripActivity.mapView?.post {
                if (!isStarted()) return@post
                (overlayView?.animate()?.alpha(0f)?.setDuration(250)
                    ?: return@post).withEndAction {
                    // Only one fit job runs at a time; a new one cancels the previous one.
                    bottomSheetCallback.centeringJob?.cancel()
                    bottomSheetCallback.centeringJob = launch { fitMapToBounds() }
                    binding.mapContainer.removeView(overlayView)
                    hide(binding.progress)
                    val behavior = bottomSheetBehavior
                    // A sheet already collapsed when the overlay goes away triggers reloadTrip,
                    // posted to the card's queue.
                    if (behavior != null && behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        binding.tripInfoCard.root.post { reloadTrip() }
                    }
                }?.start()
            }

            // The map is refit on every driver location update.
            viewModel.getDriverLocation().observe(this) { fitMapToBounds() }
        }

        mapView?.getInteractionState()?.observe(this) { interactionState ->
            when (interactionState) {
                MapPosResolver.InteractionState.Idle -> {
                    // When map interaction goes idle, the pending bottom sheet job is cancelled
                    // and dropped.
                    bottomSheet?.cancel()
                    bottomSheet = null
                }

                else -> {}
            }
        }
    }

    private fun animatePanels() {
        if (!isMapReady)
            return

        // The extra-info slide runs only on the first call; setLoaded(true) blocks it after that.
        if (!isLoaded()) {
            binding.extraInfo.root
                .animate()
                .translationY(-computeSheetPeekHeight().toFloat())
                .setDuration(150)
                .withStartAction {
                    enableLinkMovement()
                }
                .withEndAction {
                    openSupportChat()
                }
                .start()
            setLoaded(true)
        }

        binding.tripInfoCard.root
            .animate()
            .translationY(-computeSheetPeekHeight().toFloat())
            .alpha(1f)
            .setDuration(150)
            .withStartAction {
                showTripInfoCard()
            }
            .withEndAction {
                doNothing()
            }
            .start()
    }

    private fun fitMapToBounds() {
        val markers = getDriverMarkers()
        var bounds: MapBounds? = null
        if (markers != null) {
            val positions = MapPosVector()
            for (marker in markers) {
                val markerPlacePos = positionOf(marker)
                // Hidden markers and markers at zero are left out so they do not stretch the
                // bounds.
                if (!marker.isVisible() || isZero(markerPlacePos)) continue
                positions.add(markerPlacePos)
            }

            val routeLine = getRouteLine()
            bounds = routeLine?.bounds
            if (bounds != null) {
                // A route whose bounds have a zero corner is ignored as a whole.
                if (isZero(bounds.getMin()) || isZero(bounds.getMax())) {
                    bounds = null
                }
            }

            if (bounds != null) {
                positions.add(bounds.min)
                positions.add(bounds.max)
            }

            // A Line is built only to get the box around all points, e.g. markers at x 2 and 8
            // plus route x 4..12 give x 2..12.
            val lineStyle = LineStyleBuilder().buildStyle()
            bounds = Line(positions, lineStyle).bounds
        }

        // Without markers there is no box and the camera stays where it is.
        if (bounds == null)
            return

        focusPos = bounds.center

        // An absent map view gives a 0 by 0 screen area.
        val mapWidth = mapView?.measuredWidth?.toFloat() ?: 0f
        val bottomEdge = mapView?.measuredHeight?.toFloat() ?: 0f
        mapView?.moveToFitBounds(
            bounds,
            ScreenBounds(
                ScreenPos(0f, 0f),
                ScreenPos(mapWidth, bottomEdge)
            ),
            true,
            0f
        )
    }

    private fun bindDriverInfo(pay2Driver: Pay2Driver?) {
        // Blank text hides the manual pay views, but only if pay info is showing now.
        if (pay2Driver?.text.isNullOrBlank()) {
            if (isPayInfoVisible(pay2Driver)) {
                updatePayToDriverPanel(pay2Driver, true)
                hide(binding.payPanel)
                hide(binding.payText)
            }
        } else {
            if (pay2Driver?.enabled == true) {
                binding.payButton.setText(0, pay2Driver.text)
                binding.payButton.setCallbacks(
                    object : TextAccentButton.ButtonCallbacks() {
                        override fun onClick(buttonId: Int) {
                            handlePay2Driver(pay2Driver)
                        }
                    }
                )
            } else {
                binding.payText.text = pay2Driver?.text
                binding.payText.setOnClickListener(object : ThrottledClickListener(1000L) {
                    override fun onViewClick(view: View) {
                        handlePay2Driver(pay2Driver)
                    }
                })
            }

            if (!isPayInfoVisible(pay2Driver)) {
                if (pay2Driver?.enabled == true) {
                    showPayToDriverPanel(pay2Driver)
                } else {
                    show(binding.payPanel)
                    show(binding.payText)
                }
            } else {
                if (pay2Driver?.enabled == true) {
                    showPayToDriverPanel(pay2Driver)
                } else {
                    updatePayToDriverPanel(pay2Driver, true)
                }

                // Enabled payment uses the panel from showPayToDriverPanel, so the manual text
                // views stay hidden.
                val isManualPayVisible = pay2Driver?.enabled != true
                setVisible(binding.payPanel, isManualPayVisible)
                setVisible(binding.payText, isManualPayVisible)
            }

            if (extraInfoShown) {
                postPayToDriver(pay2Driver)
            }
        }
        // Tracking runs in every case, including a null or blank pay2Driver.
        getPay2DriverTracker().trackPay2Driver(pay2Driver)
    }

    private fun enableLinkMovement() {
        val textView: TextView = binding.extraInfo.root
        textView.movementMethod = LinkMovementMethod.getInstance()
        show(textView)
    }

    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View) {
            viewModel.sendTripStatus(repeat)
        }
    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View) {
            // Route points are refreshed before the review is sent.
            refreshRoutePoints()
            viewModel.reviewTrip(like)
        }
    }
}
