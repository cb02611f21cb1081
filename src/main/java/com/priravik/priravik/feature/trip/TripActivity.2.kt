package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.carto.core.MapPos
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import app.binding.ActivityTripBinding
import com.priravik.priravik.feature.core.CoreActivity
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyActivity
import com.priravik.priravik.feature.trip.other.TripActivitySnackbarBehavior
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.priravik.struct.route_meta.RouteMeta
import app.dialog.OptionsDialog
import rating.RatingDialog
import paytodriver.PayToDriverDialog
import ui.meetpoint.MeetPointDialog
import calls.CallDialog
import contacts.ContactPickerDialog
import waitdriver.WaitDriverOfferSheet
import app.ui.FontManager
import ui.ThrottledClickListener
import utils.DimensionUtils
import utils.ThreadUtils
import app.extensions.ViewUtils
import kotlinx.coroutines.launch
import java.util.ArrayList
import kotlin.math.abs

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener, RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener, CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    companion object {
        private const val BLINKING_DURATION = 900L
    }

    private lateinit var binding: ActivityTripBinding
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var focusPos: MapPos? = null

    private var collapseBottomSheet = false

    private var awaitingRoute = false
    private var isAnimating: Boolean = false
    private var animator: Animator? = null
    private var bottomPanelView: ViewGroup? = null

    private var blinkAnimator: ObjectAnimator? = null

    private val intentLauncher: ActivityResultLauncher<Intent>

    /**
     * Taps within 1000 ms of the last handled one are dropped, so a trip is not repeated twice.
     */
    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(v: View) {
            tripViewModel.repeatTrip(repeat)
        }
    }

    /**
     * Taps within 1000 ms of the last handled one are dropped, so one tap sends one rating.
     */
    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(v: View) {
            refreshRoutePoints()
            tripViewModel.rateTrip(like)
        }
    }

    private fun processOnStart(){
        val isFixed = tripViewModel.trip.isFinished
        // A finished trip reopened from the recent-apps list closes at once instead of showing a
        // stale finished trip again.
        if (isFixed && intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            finish()
            return
        }

        // Location updates run only for unfinished trips, and only when ensureLocationEnabled()
        // reports location as available.
        if (!isFixed && ensureLocationEnabled()) {
            locationCenter.startUpdates(this)
            launch {
                locationCenter.updateLocation()
            }
        }

        tripViewModel.refreshRoute(!TrackingService.isRunning(this)) { updated, routePoints, routeMeta ->
            if (updated) {
                handleRouteUpdate(routePoints, routeMeta)
            }
            // isReady is set once, so onTripRefresh runs on the first route callback only, whether
            // or not the route changed.
            if (!isReady) {
                isReady = true
                onTripRefresh()
            }
            tripViewModel.onRouteLoaded()
        }

    }

    private fun showStatusMessage(title: String?, subtitle: String?, status: SpannableString, accessibleStatus: String) {
        val formattedSubtitle = if(subtitle.isNullOrBlank()) null else subtitle
        if (formattedSubtitle != null) {
            ViewUtils.show(binding.tripSubtitle)
            binding.tripSubtitle.text = formattedSubtitle
        } else {
            ViewUtils.hide(binding.tripSubtitle)
        }
        // The status update is posted to the view's queue. Text and contentDescription are both
        // set before the announcement reads contentDescription.
        binding.tripStatus.post {
            binding.tripStatus.text = status
            binding.tripStatus.contentDescription = accessibleStatus
            // Announce only when the status differs from the tagged one
            if (title != binding.tripStatus.tag) {
                binding.tripStatus.announceForAccessibility(binding.tripStatus.contentDescription)
            }
        }
    }

    private fun setBlinking(blinking: Boolean) {
        if (blinking) {
            if (blinkAnimator == null) {
                // The null check keeps repeated calls from stacking several animators on one view.
                // Each pass from alpha 1 to 0.5 takes 900 ms, so a full fade-out-and-back cycle
                // takes 1.8 s, repeating forever.
                blinkAnimator = ObjectAnimator.ofFloat(binding.tripStatus, "alpha", 1f, 0.5f).apply {
                    repeatMode = ValueAnimator.REVERSE
                    duration = BLINKING_DURATION
                    repeatCount = ValueAnimator.INFINITE
                    start()
                }
            }
        } else {
            blinkAnimator?.cancel()
            blinkAnimator = null
            // A cancelled animator leaves alpha at whatever value it had reached, so it is reset
            // here.
            ViewUtils.resetAlpha(binding.tripStatus)

        }
    }

    private fun setResultAndFinish(approved: Boolean, services: ArrayList<Option>, comment: String?, otherPhone: String?, delivery: DeliveryInfo?) {
        // The caller tells approval apart only by result code: 200 when approved, 201 otherwise.
        val resultCode = if (approved) 200 else 201
        setResult(resultCode, Intent().apply {
            putExtra("ride_id", tripViewModel.trip.id)
            putExtra("ride_services", services)
            putExtra("ride_comment", comment)
            putExtra("ride_other_phone", otherPhone)
            putExtra("ride_delivery_info", delivery?.toResult(approved))
        })
        finish()
    }

    private fun onCancelPenaltyResult(result: ActivityResult) {
        if (result.resultCode == CancelTripPenaltyActivity.ResultCode.CANCEL_TRIP.code) {
            cancelTrip(null)
        }
    }

    private fun showWaitDriverOffer(waitDriverOffer: WaitDriverOffer?) {
        if (waitDriverOffer != null) {
            val rideId = tripViewModel.trip.id
            // The show-once key is per ride, e.g. ride 42 gives "42wait_driver_offer".
            if (tripViewModel.canShowDialog(rideId.toString() + "wait_driver_offer")) {
                waitDriverOfferAnalytics.onOfferShown(rideId)
                showDialogFragment(supportFragmentManager, WaitDriverOfferSheet.newInstance(rideId, waitDriverOffer),
                    "wait_driver_offer")
            }
        } else {
            hideDialogByTag("wait_driver_offer")
        }
    }

    private fun onTripIntentResult(result: ActivityResult) {
        tripViewModel.onTripIntentResult(result.resultCode == RESULT_OK)
    }

    private fun launchTripIntent() {
        val it = tripViewModel.createTripIntent(this)
        if (it != null) {
            intentLauncher.launch(it)
        }
    }

    private fun updateBottomSheetPeek() {
        val location = IntArray(2)
        val bottomToolbarLocation = IntArray(2)
        binding.bottomSheet.getLocationOnScreen(location)
        binding.bottomToolbar.getLocationOnScreen(bottomToolbarLocation)
        // Peek is the vertical distance between the tops of the sheet and the bottom toolbar, plus
        // 16 dp. For example, a sheet at y=1200 and a toolbar at y=1500 give 300 px + 16 dp.
        val peek = abs(bottomToolbarLocation[1] - location[1]) + DimensionUtils.dpToPx(this, 16)
        bottomSheetBehavior?.setPeekHeight(peek, isAnimating)
        // measure(0, 0) measures with unspecified size, so measuredHeight gives the natural height
        // even before layout.
        binding.bottomActions.measure(0, 0)
        (binding.snackbarContainer.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior?.let {
            if (it is TripActivitySnackbarBehavior) {
                it.setBottomOffset(binding.bottomActions.measuredHeight)
            }
        }
        val offset = binding.bottomSheet.paddingTop +
            binding.sheetHeader.measuredHeight +
            (if (ViewUtils.isVisible(binding.sheetExtra)) binding.sheetExtra.measuredHeight else 0) +
            (if (tripViewModel.trip.isFinished) binding.bottomActions.measuredHeight else DimensionUtils.dpToPx(this, 32))

        val yFrac = binding.topPanel.y / binding.coordinator.height
        var anchor = offset.toFloat() / binding.bottomSheet.measuredHeight
        // The half-expanded sheet must not reach the top panel. With offset 600, sheet height 1500
        // (0.4) and yFrac 0.7, the anchor is clamped to 0.29.
        if (anchor + yFrac >= 0.99f) {
            anchor = 0.99f - yFrac
        }
        // A zero sheet height gives an infinite or NaN anchor. That fails this range check and
        // falls back to 0.5.
        bottomSheetBehavior?.setHalfExpandedRatio(if (anchor > 0f && anchor < 1f) anchor else 0.5f)
    }

    private fun showWaitingPanel(text: String, activeAppPair: Pair<String, Intent>?) {
        // Only one waiting panel is kept. It is inflated unattached and added explicitly below.
        binding.waitingPanelContainer.removeAllViews()
        bottomPanelView = LayoutInflater.from(this).inflate(R.layout.fragment_wating_panel, binding.waitingPanelContainer, false) as ViewGroup?
        ViewUtils.setBackgroundColor(bottomPanelView?.findViewById<View>(R.id.waiting_panel),
            ThreadUtils.resolveColor(this, R.attr.BackgroundDialogPanel, 0))
        bottomPanelView?.setOnClickListener { onWaitingPanelClick(text, it) }
        val waitingText = bottomPanelView?.findViewById<TextView>(R.id.waiting_label)
        waitingText?.text = text
        FontManager.setRegular(waitingText)
        val actionView = bottomPanelView?.findViewById<Button>(R.id.action)
        // The action button appears only with a non-empty label. When it appears, the panel's
        // bottom padding is halved.
        if (activeAppPair?.first.isNullOrEmpty()) {
            ViewUtils.hide(actionView)
        } else {
            actionView?.text = activeAppPair?.first
            actionView?.setOnClickListener { applyAnnounce(activeAppPair, it) }
            ViewUtils.show(actionView)
            bottomPanelView?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom / 2)
            }
        }
        binding.waitingPanelContainer.addView(bottomPanelView)
        tripAnalytics.onWaitingPanelShown(text)
    }

    private fun onAddressResult(result: ActivityResult?) {
        tripViewModel.onAddressSelected(result?.data?.getParcelableExtra<RoutePointResponse>("address"))
    }

    private fun updateBottomActions(forceHide: Boolean, animate: Boolean, showActions: Boolean) {
        // Only hiding happens right away. Showing is decided after layout in the posted
        // applyBottomSheetState.
        if (ViewUtils.isVisible(binding.bottomActions) && (forceHide || collapseBottomSheet || !showActions)) {
            ViewUtils.hide(binding.bottomActions)
        }
        binding.bottomSheet.post { applyBottomSheetState(animate, forceHide, showActions) }
    }

    private fun onWaitingPanelClick(text: String, view: View) {
        tripViewModel.onWaitingMessageClick(text)
        clearMapOverlay()
    }

    private fun onRouteReceived(routePoints: List<RoutePointResponse>, routeMeta: RouteMeta?) {
        if (awaitingRoute) {
            // While a meet point dialog is open, awaitingRoute stays true so a later route can
            // open the dialog.
            if (!isFragmentShowing(CoreActivity.meetPointDialogTag)) {
                awaitingRoute = false
                dismissSnackbar()
                isReady = false
                // Moves to an enabled meet point while the chosen point has no address
                var meetPointIndex = 0
                routeMeta?.points?.forEachIndexed { index, pointMeta ->
                    if (pointMeta.meetPoint?.isActive == true &&
                        routePoints.getOrNull(meetPointIndex)?.address.isNullOrBlank()) {
                        meetPointIndex = index
                    }
                }
                showDialogFragment(supportFragmentManager,
                    MeetPointDialog.newInstance(
                        this, meetPointIndex, routePoints.getOrNull(meetPointIndex), waitableStops = false, isDraggableMap = true, isAutoMeetPointDialog = true,
                        isCloseButtonVisible = routeMeta?.points?.getOrNull(meetPointIndex)?.meetPoint?.isClosable ?: true, statsSource = "auto"
                    ),
                    CoreActivity.meetPointDialogTag)
            }
        } else {
            showMeetPointSnackbar(routePoints, routeMeta)
        }
    }
}
