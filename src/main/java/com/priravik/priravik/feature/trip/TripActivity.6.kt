package com.priravik.priravik.feature.trip

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import app.binding.ActivityTripBinding
import app.dialog.OptionsDialog
import app.extensions.BooleanUtils
import app.extensions.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.status.ConfirmationCode
import com.priravik.priravik.ui.widgets.MapBase
import ui.ThrottledClickListener
import images.ImageLoader
import rating.RatingDialog
import contacts.ContactPickerDialog
import utils.ThreadUtils
import kotlin.jvm.internal.Ref
import kotlin.math.min
import call.CallDialog
import payment.PayToDriverDialog
import geo.GeoUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tracking.MapTracker
import ui.meetpoint.MeetPointDialog

/**
 * Экран поездки
 */
class TripActivity : TripBaseActivity(),
    OptionsDialog.OptionsListener,
    CancelContract.CancelListener,
    RatingDialog.RatingListener,
    PayToDriverDialog.PayToDriverListener,
    MeetPointDialog.Listener,
    CallDialog.CallDialogListener,
    ContactPickerDialog.ContactPickerListener {

    lateinit var imageLoader: ImageLoader

    private lateinit var binding: ActivityTripBinding
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var mapView: MapBase? = null
    private var dialogView2: ViewGroup? = null
    private val bottomSheetCallback: BehaviorCallback
    private val legalInfoViewModel: Lazy<LegalInfoViewModel>
    private var driverCentering: Boolean = false

    private var bottomSheet: Job? = null
    private val editOrderLauncher: ActivityResultLauncher<Intent>
    private val intentLauncher: ActivityResultLauncher<Intent>

    /**
     * The repeat flag is fixed per instance, so each value needs its own listener.
     */
    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View) {
            tripViewModel.sendTripStatus(repeat)
        }
    }

    /**
     * Обрабатываем нажатие кнопок увеличения скорости (изменить стоимость поездки)
     */
    private fun updateActionButtons() {
        val isInProgress = tripViewModel.trip.isInProgress()
        if (isInProgress) {
            ViewUtils.show(binding.e)
            ViewUtils.show(binding.d)
            binding.u.isLoading = true
        } else {
            ViewUtils.hide(binding.e)
            ViewUtils.hide(binding.d)
            binding.u.isLoading = false
        }
        val auction = tripViewModel.servicesDialog
        // Remote-config speed-up on an editable trip takes precedence over the auction. The
        // auction branch runs only when that check fails. Every branch sets or clears the click
        // listener, so repeated calls leave no stale handler.
        if (ThreadUtils.isSpeedUpEnabled(remoteConfigManager) && BooleanUtils.isTrue(
                tripViewModel.trip.isEditable
            )
        ) {
            ViewUtils.show(binding.v)
            ViewUtils.show(binding.x)
            binding.x.text = getString(R.string.ChangePrice)
            binding.u.contentDescription = getString(R.string.ChangePrice)
            binding.u.setIconResource(R.drawable.ic_faster)
            binding.u.setOnClickListener { v: View? ->
                if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) bottomSheetBehavior?.state =
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                tripViewModel.calculateTrip()
            }
        } else if (auction != null) {
            binding.u.setIconResource(R.drawable.ic_faster)
            // The icon tint here and the button color below both follow isHighlighted and should
            // change together.
            if (auction.isHighlighted) {
                binding.u.setIconTint(
                    ContextCompat.getColor(
                        this,
                        R.color.IconLight
                    )
                )
            } else {
                binding.u.setIconTint(ContextCompat.getColor(this, R.color.IconSecondary))
            }
            binding.u.setButtonColor(
                if (auction.isHighlighted) ThreadUtils.getThemeColor(
                    this,
                    R.attr.TripAccentActionButtonBackground,
                    Color.WHITE
                ) else ThreadUtils.getThemeColor(
                    this,
                    R.attr.TripActionButtonsBackground,
                    Color.WHITE
                ),
            )
            ViewUtils.show(binding.v)
            ViewUtils.show(binding.x)
            binding.u.contentDescription = auction.getDescription(this)
            binding.u.setOnClickListener { v: View? ->
                if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) bottomSheetBehavior?.state =
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                // binding.u is hidden and binding.w shown before the request starts. Nothing in
                // this method restores them.
                ViewUtils.hideWithAnimation(binding.u)
                ViewUtils.show(binding.w)
                // The coroutine fills this shared reference, and SpeedUpErrorHandler reads it once
                // the job ends, whether the job finished normally, failed or was cancelled.
                val response = Ref.ObjectRef<SpeedUpResponse>()
                launch(
                    block = UpdateAuctionCoroutine(response, this@TripActivity)
                ).invokeOnCompletion(
                    SpeedUpErrorHandler(
                        this@TripActivity,
                        response,
                        auction
                    )
                )
            }
        } else {
            ViewUtils.hide(binding.v)
            ViewUtils.hide(binding.x)
            binding.u.setOnClickListener(null)
        }
    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View) {
            this@TripActivity.refreshRoutePoints()
            tripViewModel.reviewTrip(like)
        }
    }

    private fun clearOverlay() {
        // binding.m0 is cleared of all its children, and only when dialogView2 is set.
        if (dialogView2 != null) {
            binding.m0.removeAllViews()
            dialogView2 = null
        }
    }

    /**
     * Отображает код подтверждения
     * @param confirmationCode Код подтверждения
     */
    private fun showConfirmationCode(confirmationCode: ConfirmationCode?) {
        // The block is visible only for a non-null, non-blank code.
        ViewUtils.setVisible(
            binding.l.root,
            confirmationCode?.code.isNullOrBlank() == false
        )
        // The item count is capped at 6, and a null code gives 0. For "12345678" there are 6
        // items, while the text still holds all 8 characters.
        binding.l.b.setItemCount(min(confirmationCode?.code?.length ?: 0, 6))
        binding.l.b.text = confirmationCode?.code
        binding.l.c.text = confirmationCode?.message
    }

    private fun checkLocationPermission() {
        if (isDialogShowingFor(9)) {
            hideDialog()
        }
    }

    private fun updateBadge(shouldShow: Boolean) {
        val speedUpCost = tripViewModel.getSpeedUpCost()
        // The badge needs both the flag and a positive cost. A zero or negative cost hides it even
        // when shouldShow is true.
        if (shouldShow && speedUpCost > 0) {
            ThreadUtils.showBadge(
                this,
                R.drawable.badge_bottom_nav_bg,
                binding.F,
                speedUpCost.toString()
            )
        } else {
            ThreadUtils.hideBadge(binding.F)
        }
    }

    private fun hideOrderBanner() {
        ViewUtils.hide(binding.r)
    }

    private fun updateOffersEmptyText(isEmpty: Boolean) {
        binding.e.text =
            getString(if (isEmpty) R.string.offers_empty else R.string.offers_not_empty)
    }

    /**
     * Анимация перемещения и поворота маркера водителя
     */
    private suspend fun updateDriverPosition(toPosition: Location, duration: Int, toBearing: Float) {
        // The later non-null assertions on mapView depend on this early return.
        if (mapView == null) return

        if (carMarker != null && GeoUtils.isVisible(carMarker!!.geometry.centerPos)) {
            val order = tripViewModel.getTrackOrder()
            if (order != null && getStatusText(tripViewModel.trip, order).isNotBlank()) {
                val coordinates = ThreadUtils.getRoutePoints(getStatusText(tripViewModel.trip, order))
                val ret = GeoUtils.findNearest(toPosition, coordinates)
                // The snapped position is used only when findNearest returns a non-null second
                // value below getMaxPointsCount().
                if (ret != null && ret.second != null && ret.second!! < tripViewModel.getMaxPointsCount()) {
                    val position = ret.first
                    // A bearing on the order takes priority over toBearing.
                    val degree: Float = if (order.bearing != null) order.bearing!!
                        .toFloat() else toBearing
                    var distance: Double? = null
                    var rotation: Double? = null
                    if (order.hasRotation()) {
                        distance = GeoUtils.getDistance(position, coordinates)
                        rotation = distance
                    }

                    lastLocation = GeoUtils.toMapPos(
                        position.longitude,
                        position.latitude,
                        if (rotation == null || distance == 0.0) java.lang.Float.valueOf(degree)
                            .toDouble() else distance!! * -1
                    )
                    updateCarMarker(mapView!!, lastLocation, duration, if (lastLocation == null) 0F else lastLocation!!.bearing)
                }
            }

            lastLocation = toPosition
            updateCarMarker(mapView!!, toPosition, duration, toBearing)
            focusOnCurrentLocation(false)

        } else {
            val order = tripViewModel.getTrackOrder()
            if (order != null) {
                // The tracker is created once and only when both the map and the car marker exist.
                if (mapView != null && carMarker != null && this.mapTracker == null) {
                    mapTracker = MapTracker(mapView!!, carMarker!!, tripViewModel.getMaxPointsCount())
                }
                val tracker = mapTracker
                if (tracker != null) {
                    // The tracker follows the driver only while centering is on and the sheet is
                    // collapsed. A null behavior counts as not collapsed.
                    tracker.setFollowDriver(driverCentering && bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED)
                }
                if (carMarker != null) {
                    updateCarMarker(
                        mapView!!,
                        GeoUtils.getLocation(carMarker!!),
                        duration,
                        if (order.hasRotation()) carMarker!!.rotation else 0F
                    )
                }
                val tracker2 = mapTracker
                // The safe call gives null when there is no tracker, so a missing tracker falls
                // through. A non-null update result returns early, skipping the tracker stop and
                // the direct marker update below.
                if (tracker2?.update(
                        toPosition,
                        getStatusText(tripViewModel.trip, order),
                        order.hasRotation()
                    ) != null
                ) {
                    return
                }
            }

            // A running tracker is stopped before the marker is moved directly.
            if (this.mapTracker != null && mapTracker!!.started) {
                mapTracker!!.stop()
            }

            updateCarMarker(mapView!!, toPosition, duration, toBearing)

            if (driverCentering) focusOnCurrentLocation(true)
        }
    }

    /**
     * Восстанавливает вьюшки
     */
    private fun restoreViews() {
        // Nothing is restored until the trip is loaded.
        if (isTripLoaded) {
            val content = binding.b
            if (content is ViewGroup) {
                // Every direct child of binding.b gets full opacity back.
                for (i in 0 until content.childCount) {
                    val toResetOpacity = content.getChildAt(i)
                    toResetOpacity.alpha = 1F
                }
            }

            binding.Z.b.attachTo(this)
            binding.Z.b.setDraggable(true)
            initViews()

            // processOnStart runs here only if the activity is already started.
            if (isStarted()) {
                this.processOnStart()
            }
        }
    }

    companion object
}
