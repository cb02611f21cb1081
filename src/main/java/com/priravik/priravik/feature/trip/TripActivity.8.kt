package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.carto.core.MapPos
import com.carto.ui.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.profile.ProfileActivity
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RouteMeta
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.ui.widgets.MapPosResolver
import com.priravik.tools.StringExtension
import app.binding.ActivityTripBinding
import app.dialog.OptionsDialog
import app.extensions.ViewUtils
import extensions.IntentUtils
import app.ui.FontManager
import ui.ThrottledClickListener
import helpers.AppHelper
import utils.SnackbarQueue
import timber.log.Timber
import geo.GeoUtils
import kotlinx.coroutines.launch
import ui.controls.ErrorLinkMovementMethod
import ui.meetpoint.MeetPointDialog
import java.util.Locale
import rating.RatingDialog
import payment.PayToDriverDialog
import call.CallDialog
import contacts.ContactPickerDialog
import state.TripStateHolder

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener, RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener, CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    private lateinit var binding: ActivityTripBinding
    private var mapView: MapPosResolver? = null
    private var dialogView: ViewGroup? = null
    private var bottomPanelView: ViewGroup? = null
    private var locationCenter: TripStateHolder? = null
    private var animator: Animator? = null
    private var sheetOffset: Float = 0f
    private var adapter: ContactPickerDialog? = null
    private var servicesDialog : ServicesDialog? = null
    private var snackbar2: Snackbar? = null
    private var focusPos: MapPos? = null
    private var notifyDrag = false
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {}

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    private fun showDialog(message: String) {
        // A dialog already on screen blocks a new one.
        if (this.dialogView != null) return
        this.binding.dialogContainer.removeAllViews()
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.fragment_dialog, binding.dialogContainer, true) as ViewGroup?

        this.dialogView = dialogView
        ViewUtils.setRoundedDrawable(
            dialogView?.findViewById(R.id.main_layout),
            AppHelper.getColorFromAttr(this, R.attr.BackgroundDialogPanel, 0)
        )
        val messageView = dialogView?.findViewById<TextView>(R.id.dialog_message)
        messageView?.text = message
        val btnYes = dialogView?.findViewById<Button>(R.id.btnYes)?.apply {
            text = getString(R.string.specify).uppercase(Locale.ROOT)
            ViewUtils.show(this)
            setOnClickListener {
                tripAnalytics.onOrderRated()
                hideDialog()
                startActivity(IntentUtils.intentFor(this@TripActivity, ProfileActivity::class.java))
            }
        }
        FontManager.setRegular(messageView, btnYes)
        tripAnalytics.onCallDriver()
    }

    inner class RepeatClickListener(
        private val repeat: Boolean
    ) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View?) {
            tripViewModel.sendTripStatus(repeat)
        }
    }

    inner class LikeClickListener(
        private val like: Boolean
    ) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View?) {
            // Route points are refreshed before the review is sent.
            refreshRoutePoints()
            tripViewModel.reviewTrip(like)
        }
    }

    private fun animatePanels2() {
        binding.tripInfoPanel.root.animate()
            ?.translationY(0f)
            ?.setDuration(150)
            ?.withEndAction {
                // Hidden only once the slide has finished.
                ViewUtils.hide(binding.tripInfoPanel.root)
            }?.start()

        binding.zoomControls.root.animate()
            ?.translationY(binding.zoomControls.root.height.toFloat())
            ?.alpha(0f)
            ?.setDuration(150)
            ?.withEndAction {
                ViewUtils.hide(binding.zoomControls.root)
            }?.start()
    }

    private fun clearMapOverlay() {
        // Does nothing when no panel is shown, so the dismiss event is logged once per panel.
        if (bottomPanelView != null) {
            binding.dialogContainer.removeAllViews()
            bottomPanelView = null
            tripAnalytics.onDialogDismiss()
            tripViewModel.updateStatusPanels(this)
        }
    }

    private fun showStatusPanel() {
        if (tripViewModel.trip.isActive()) {
            binding.locationButton.animate()
                ?.translationY(0f)
                ?.alpha(1f)
                ?.setDuration(150)
                ?.withStartAction {
                    ViewUtils.show(binding.locationButton)
                }?.start()
        }
    }

    private fun onMapTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            launch {
                notifyDrag = true
            }
        }
        // Returning false leaves the touch to the map, so panning still works.
        return false
    }

    private fun showHoldingInfo(state: String?) {
        val acceptInformation =
            memoryCache.get("HoldingInformation") as? Boolean
        // Hidden when there is no text, when it was closed earlier in this session, or once it has
        // been closed twice across launches.
        if (state.isNullOrBlank()
            || acceptInformation == true
            || prefs.getHoldingInfoCount() >= 2
        ) {
            ViewUtils.gone(binding.holdingInfo.root)
            return
        }
        ViewUtils.show(binding.holdingInfo.root)
        binding.holdingInfo.message.text = StringExtension.fromHtml(state)
        binding.holdingInfo.message.movementMethod = ErrorLinkMovementMethod.getInstance()
        // Closing raises the stored count toward the limit of 2 and sets the session flag so it
        // stays hidden.
        binding.holdingInfo.close.setOnClickListener {
            val statusCount = prefs.getHoldingInfoCount()
            prefs.setHoldingInfoCount(statusCount + 1)
            memoryCache.put("HoldingInformation", true)
            ViewUtils.gone(binding.holdingInfo.root)
        }
    }

    private fun onZoomInTouch(view: MapView, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startZoom(view, true)
                tripAnalytics.onZoomIn(this@TripActivity.javaClass.simpleName)
                binding.zoomControls.zoomIn.isPressed = true
                // Consuming DOWN is needed to receive the matching UP or CANCEL that stops the
                // zoom.
                return true
            }
            // CANCEL is handled like UP so the zoom never keeps running after the gesture is taken
            // away.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopZoom(view)
                binding.zoomControls.zoomIn.isPressed = false
                updateZoomButtons(view, binding.zoomControls.zoomIn, binding.zoomControls.zoomOut)
                return true
            }
            else -> return false
        }
    }

    private fun onZoomOutTouch(view: MapView, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startZoom(view, false)
                tripAnalytics.onZoomOut(this@TripActivity.javaClass.simpleName)
                binding.zoomControls.zoomOut.isPressed = true
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopZoom(view)
                binding.zoomControls.zoomOut.isPressed = false
                updateZoomButtons(view, binding.zoomControls.zoomIn, binding.zoomControls.zoomOut)
                return true
            }
            else -> return false
        }
    }

    private fun onMyLocationClick(view: MapView) {
        markerIds?.clear()
        if (isMapReady()) {
            notifyDrag = false
            // Following is turned off first so the tracker does not pull the camera away from the
            // new focus.
            mapTracker?.setFollowEnabled(false)
            locationProvider.getLastLocation()?.let { location ->
                focusPos = GeoUtils.toMapPos(location)
                // The 0.3 argument is the transition duration.
                view.setFocusPos(focusPos, 0.3f)
            }
        }
    }

    private fun showMeetPointSnackbar(routePoints: List<RoutePointResponse>, routeMeta: RouteMeta?) {
        // Only one meet-point hint exists at a time; the reference is cleared when that snackbar
        // is dismissed.
        if (this.snackbar2 != null) {
            return
        }

        // Failures are logged, not thrown; if building fails, snackbar2 stays null and a later
        // call can try again.
        runCatching {
            val snackbar = makeSnackbar(getString(R.string.meet_point_hint), Snackbar.LENGTH_LONG)?.apply {
                setAction(getString(R.string.specify)) { view ->
                    if (!isDialogShown(BaseActivity2.getDialogTag())) {
                        // Stays 0 unless a point with a required meet point qualifies; each
                        // qualifying point overwrites it, so a later one wins over an earlier one.
                        var pointIndex = 0
                        routeMeta?.points?.forEachIndexed { index, point ->
                            if (point.meetPoint?.isRequired == true) {
                                if (routePoints.getOrNull(pointIndex) != null) {
                                    if (routePoints.getOrNull(pointIndex)?.meetPointName.isNullOrBlank()) {
                                        pointIndex = index
                                    }
                                } else {
                                    pointIndex = index
                                }
                            }
                        }
                        showDialogFragment(
                            supportFragmentManager,
                            MeetPointDialog.newInstance(
                                this@TripActivity,
                                pointIndex,
                                routePoints.lastOrNull(),
                                enableDrop = false,
                                notify = true,
                                markerId = "snack",
                                sendMeetPoint = true,
                                canEdit = routeMeta?.points?.getOrNull(pointIndex)?.meetPoint?.isEditable != false
                            ),
                            BaseActivity2.getDialogTag()
                        )
                    }
                }.setActionTextColor(AppHelper.getColorFromAttr(this@TripActivity, R.attr.SnackActionTextColor, Color.WHITE))
            }
            SnackbarQueue.enqueue(snackbar?.apply {
                // A duration from the debug settings replaces the LENGTH_LONG default.
                debugManagerWrapper.getDebugSettings()?.getSnackbarDuration()?.let { duration = it.toInt() }
                addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                        // A consecutive dismissal keeps the reference, so the guard above goes on
                        // blocking new hints; every other dismissal clears it.
                        if (event != DISMISS_EVENT_CONSECUTIVE) {
                            snackbar2 = null
                        }
                    }
                })
            })
            this.snackbar2 = snackbar
        }.onFailure { error ->
            Timber.tag(BaseActivity2.getLogTag()).e(error)
        }
    }

    companion object
}
