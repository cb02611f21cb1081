package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyActivity
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.CallMethodResponse
import com.priravik.priravik.ui.widgets.MapPosResolver
import app.dialog.OptionsDialog
import ui.ThrottledClickListener
import jb.RatingDialog
import kb.ContactPickerDialog
import kc.AnimationHelper
import kc.ThemeUtils
import lb.CallDialog
import app.binding.ActivityTripBinding
import nb.StatusUpdate
import ob.PayToDriverDialog
import oc.GeoUtils
import th.x1_2
import ui.meetpoint.MeetPointDialog
import app.extensions.ViewUtils

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener,
    CancelContract.CancelListener, RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener,
    MeetPointDialog.Listener, CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    private var animator: Animator? = null
    private var bottomSheet: x1_2? = null
    private var mapView: MapPosResolver? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var isDriverFound = false
    private var driverCentering = false

    private var wasZoomed = false

    // Expands the speed-up tooltip from a minimal height to its measured height
    private val speedUpTooltipScaleAnimator get() =
        AnimationHelper.createAnimator(
            target = binding.cvSpeedUpTooltip,
            fromHeight = 1,
            toHeight = binding.cvSpeedUpTooltip.minimumHeight.coerceAtLeast(binding.cvSpeedUpTooltip.measuredHeight),
            duration = 250L,
            onStart = {
                ViewUtils.show(binding.cvSpeedUpTooltip)
            },
            onEnd = {
                binding.cvSpeedUpTooltip.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.cvSpeedUpTooltip.requestLayout()
            }
        )

    // Collapses the speed-up tooltip to zero height and hides it
    private val speedUpTooltipClipAnimator get() =
        AnimationHelper.createAnimator(
            target = binding.cvSpeedUpTooltip,
            fromHeight = binding.cvSpeedUpTooltip.measuredHeight,
            toHeight = 0,
            duration = 250L,
            onEnd = {
                ViewUtils.hide(binding.cvSpeedUpTooltip)
                binding.cvSpeedUpTooltip.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.cvSpeedUpTooltip.requestLayout()
            }
        )

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var cancelPenaltyLauncher: ActivityResultLauncher<Intent>
    private lateinit var bottomSheetCallback: BehaviorCallback

    private lateinit var binding: ActivityTripBinding

    companion object

    private suspend fun handleTrackOrder(trackOrder: TrackOrder?) {
        // No map work is done for an activity that is closing.
        if (isFinishing) {
            return
        }

        // Set even when trackOrder is null.
        isDriverFound = true

        // Marker and camera updates apply only to a trip that is neither finished nor canceled;
        // route and driver markers below are still drawn.
        if (trackOrder != null && !getTripViewModel().trip.isFinished && !getTripViewModel().trip.isCanceled) {
            val trackedLocation = if (trackOrder.longitude != null && trackOrder.latitude != null) {
                GeoUtils.createLocation(trackOrder.latitude!!, trackOrder.longitude!!)
            } else null
            // The location is null unless both latitude and longitude are present, which hides the
            // car marker.
            setLastLocation(trackedLocation)
            if (lastLocation == null) {
                carMarker?.setVisible(false)
                setStatusIcon(false, trackOrder.statusIcon)
            } else {
                // Zooms to level 17 only while wasZoomed is false, so the current zoom is
                // otherwise kept.
                if (!wasZoomed) { mapView?.setZoom(17f, 0f) }
                animateCameraTo(
                    lastLocation!!,
                    trackOrder.getAnimationDuration(this@TripActivity),
                    trackOrder.bearing?.toFloat() ?: 0f
                )
                // The location layer follows the driver only when centering is on and the bottom
                // sheet is collapsed.
                locationLayer?.setCentered(driverCentering && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED)
                carMarker?.setVisible(true)
                setStatusIcon(!driverCentering, trackOrder.statusIcon)
            }
        }
        mapView?.run {
            // A null trackOrder skips drawing, but onMapPrepared below still runs.
            trackOrder ?: return@run
            drawRoute(this, getTripViewModel().trip.routePoints, trackOrder)
            updateDriverMarkers(this, trackOrder.driverPositions?.toMutableList(), wasZoomed)
            // With neither a tracked location nor any driver positions, the map falls back to its
            // initial setup.
            if (lastLocation == null && trackOrder.driverPositions.isNullOrEmpty()) {
                onMapCreated()
            }
        }

        onMapPrepared()
    }

    private fun updateSpeedUpTooltip(isVisible: Boolean, isVisibleChanged: Boolean) {
        // Any running tooltip animation is cancelled first so two animators never drive the
        // tooltip height at once.
        animator?.cancel()
        if (isVisible && ViewUtils.isVisible(binding.speedUpContainer)) {
            if (isVisibleChanged) {
                // Each read of this property builds a fresh animator from the tooltip's current
                // measured height.
                animator = speedUpTooltipScaleAnimator
                animator?.start()
            } else {
                ViewUtils.show(binding.cvSpeedUpTooltip)
            }

            binding.actionButton.setIconTint(ContextCompat.getColor(this, R.color.TextColorOverAccent))
            binding.actionButton.setButtonColor(ThemeUtils.getColorFromAttr(this, R.attr.TripAccentActionButtonBackground, Color.WHITE))
        } else {
            if (isVisibleChanged) {
                animator = speedUpTooltipClipAnimator
                animator?.start()
            } else {
                ViewUtils.hide(binding.cvSpeedUpTooltip)
                // Restores wrap-content height, matching the state the collapse animation leaves
                // on its end.
                binding.cvSpeedUpTooltip.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.cvSpeedUpTooltip.requestLayout()
            }

            binding.actionButton.setIconTint(ContextCompat.getColor(this, R.color.IconSecondary))
            binding.actionButton.setButtonColor(ThemeUtils.getColorFromAttr(this, R.attr.TripActionButtonsBackground, Color.WHITE))
        }
    }

    private fun showCancelTrip(cancelInfo: CancelTripPenaltyInfo?) {
        // Penalty info present opens the penalty screen; otherwise the cancel-reasons dialog is
        // shown.
        if (cancelInfo != null) {
            cancelPenaltyLauncher.launch(CancelTripPenaltyActivity.newIntent(this@TripActivity, cancelInfo))
        } else {
            val dialog = CancelContract.newInstance(getTripViewModel().trip.id, this)
            showDialogFragment(supportFragmentManager, dialog, "cancel_reasons")
        }
    }

    private fun updateFavoriteButton(isFavorite: Boolean, isProgress: Boolean) {
        if (isProgress) {
            ViewUtils.show(binding.favoriteProgress)
            // Invisible rather than hidden, so the button keeps its layout slot while progress
            // shows.
            ViewUtils.invisible(binding.favoriteButton)
        } else {
            ViewUtils.hide(binding.favoriteProgress)
            ViewUtils.show(binding.favoriteButton)
            binding.favoriteButton.alpha = 0.9f
            // The listener is rebound each time to capture the current isFavorite; taps within
            // 1000 ms are dropped.
            binding.favoriteButton.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    tripAnalytics.trackFavoriteClick()
                    if (isFavorite) {
                        handleOption(this@TripActivity, R.string.delete_ride_from_favorites, 11)
                    } else {
                        getTripViewModel().prepareFavorite()
                    }
                }
            })

            if (isFavorite) {
                binding.favoriteButton.setImageResource(R.drawable.ic_star)
                val text = getString(R.string.delete_ride_from_favorites)
                binding.favoriteButton.contentDescription = text
                // tooltipText needs API 26 (Android O) or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    binding.favoriteButton.tooltipText = text
                }
            } else {
                binding.favoriteButton.setImageResource(R.drawable.ic_star_outline)
                val text = getString(R.string.AddToFavorites)
                binding.favoriteButton.contentDescription = text
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    binding.favoriteButton.tooltipText = text
                }
            }
        }
    }

    private fun applyStatus(data: StatusUpdate) {
        if (data.isStatusChanged) {
            // Open dialogs are dismissed on a status change so they don't act on the previous
            // status.
            dismissOpenFragments()
        }

        getTripViewModel().updateStatusPanels(this)

        val status = data.status
        val prevStatus = data.previousStatus

        // Speed-up search is removed from the service buttons; its visibility drives the tooltip
        // below instead.
        val btnList = status.services?.filterNot {
            it.type == "SPEED_UP_SEARCH"
        }
        bindServiceButtons(btnList)
        updateActionButtons()
        showButtons()
        bindDriverInfo(status.pay2Driver)
        // True when no phone is given but a driver is assigned, e.g. driverPhone null and driverId
        // 42; any phone text makes it false.
        val canShowPhoneNumber = status.driverPhone.isNullOrBlank() && status.driverId > 0
        bindCallButton(canShowPhoneNumber, data.callLabel)
        bindPayments(status.payments)
        fillRoutePoints(status.routePoints)
        updateDetails(
            status.header,
            status.details,
            status.comment,
            status.deliveryInfo?.description,
            data.isDetailsExpanded
        )
        bindShareButton(status.getShareText(this))
        updateFavoriteButton(data.isFavorite, isProgress = false)
        setLoadingVisible(status.isFinished, status.isInProgress)
        showConfirmationCode(status.confirmationCode)
        setSosButtonVisible(data.isSosVisible)
        showHoldingInfo(status.holdingInfo)
        val isVisible = data.isSpeedUpVisible
        // A change is assumed whenever the tooltip is currently hidden, so showing animates it
        // open, while an already visible tooltip is simply kept shown.
        updateSpeedUpTooltip(isVisible, isVisibleChanged = !ViewUtils.isVisible(binding.cvSpeedUpTooltip))
        updateSheetLayout(
            isExpanded = false,
            isMultiOrder = data.isStatusChanged && !prevStatus.isFinished && status.isFinished,
            isFinished = status.isFinished
        )
    }

    /**
     * Taps within 1000 ms of the last one are ignored.
     */
    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View?) {
            getTripViewModel().sendTripStatus(repeat)
        }
    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View?) {
            // Route points are refreshed before the review is sent.
            refreshRoutePoints()
            getTripViewModel().reviewTrip(like)
        }
    }

    private fun sendCallContact(callContact: CallContactResponse, method: CallMethodResponse) {
        commander().send(
            "CALL_CONTACT",
            CallContactResponse(callContact.name, callContact.description, listOf(method)),
        )

        showDialogWithStrings(this, null, method.message, true, getString(R.string.Ok), null, null)
    }
}
