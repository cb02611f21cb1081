package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.carto.core.MapPos
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.legal_info.LegalInfoViewModel
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.wait_driver_offer.WaitDriverOffersViewModel
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.ui.widgets.MapPosResolver
import app.dialog.OptionsDialog
import ui.ThrottledClickListener
import jb.RatingDialog
import kb.ContactPickerDialog
import kc.OfferNotifier
import lb.CallDialog
import app.binding.ActivityTripBinding
import na.TripStateHolder
import ob.PayToDriverDialog
import pa.ServiceOptionsDialog
import app.startup.AppConfig
import ta.MapController
import th.x1_2
import ui.meetpoint.MeetPointDialog
import app.extensions.ViewUtils
import app.analytics.OrderScreenCallbacks
import app.analytics.TripAnalytics

/**
 * An [Activity] for displaying [Trip] details.
 */
class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener,
    RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener,
    CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    companion object

    private var animator: Animator? = null
    private var contactPickerDialog: ContactPickerDialog? = null

    private var mapPos: MapPos? = null
    private var sheetOffset: Float = 0f

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private lateinit var binding: ActivityTripBinding

    lateinit var tripAnalytics: OrderScreenCallbacks
    lateinit var routeHelper: TripAnalytics
    lateinit var appConfig: AppConfig

    private var mapView: MapPosResolver? = null
    private var overlayView: View? = null
    private var objectAnimator: ObjectAnimator? = null
    private var dialogView: ViewGroup? = null

    private var dialogView2: ViewGroup? = null
    private var panelContainer: ViewGroup? = null
    private var infoContainer: ViewGroup? = null
    private var actionsContainer: ViewGroup? = null

    private var mapController: MapController? = null

    private var bottomSheet: x1_2? = null

    private var locationTracker: TripStateHolder? = null
    private var rideCreated: Boolean = false

    private var collapseBottomSheet: Boolean = false

    private var servicesDialog: ServicesDialog? = null
    private var openCallToDriverDialog = false
    private var openEditOrder = false
    private var openSberbank = false
    private var shouldHandleState = false
    private var awaitingDriverOffer = false
    private var snackbar: Snackbar? = null
    private var waitDriverOfferShowed = false
    private var needToShowRatingDialog = false
    private var showRatingDialogAfterCancel = false

    private val editOrderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onEditOrderResult(result)
        }
    private val addressPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAddressPicked(result)
        }
    private val cancelLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCancelPenaltyResult(result)
        }

    private val tripViewModel by viewModels<TripViewModel>()
    private val waitDriverOffersViewModel by viewModels<WaitDriverOffersViewModel>()
    private val legalInfoViewModel by viewModels<LegalInfoViewModel>()

    /**
     * Starts true.
     */
    private var writeReviewNotified = true

    private var adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun d(positionStart: Int, itemCount: Int) {
            super.d(positionStart, itemCount)
            // Plays the NEW_OFFER notification every time this observer callback fires, once per
            // callback rather than per item.
            offerNotifier.play(OfferNotifier.NotificationType.NEW_OFFER)
        }
    }

    private val behaviorCallback = BehaviorCallback()

    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {

        override fun onViewClick(v: View?) {
            tripViewModel.sendTripStatus(repeat)
        }

    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {

        override fun onViewClick(v: View?) {
            // Route points are refreshed before the review is sent.
            refreshRoutePoints()
            tripViewModel.reviewTrip(like)
        }

    }

    /**
     * Runs after the current layout pass. The alive check skips work once the activity is gone.
     * The tag check stops a second "pay_to_driver" dialog from stacking on one already shown.
     */
    private fun postPayToDriver(showPayToDriver2: Pay2Driver?) {
        binding.rootLayout.post {
            if (isAlive()) {
                tripAnalytics.onRouteEdited()
                // Cleared so the same launch flag does not open the dialog again.
                openSberbank = false
                showPayToDriver2?.let {
                    if (isFragmentShowing("pay_to_driver").not()) {
                        val fragment = PayToDriverDialog.newInstance(it, this)
                        showDialogFragment(supportFragmentManager, fragment, "pay_to_driver")
                    }
                }
            }
        }
    }

    private fun showServicesDialog(
        dialog: ServicesDialog?,
        extraInfoShown: Boolean,
        fromPaymentFragment: Boolean
    ) {
        // Only one services dialog at a time; a later call is ignored while servicesDialog is set.
        if (servicesDialog != null) {
            return
        }

        if (!tripViewModel.isServiceActive(dialog)) {
            return
        }

        if (!tripViewModel.trip.isSilent) {
            tripAnalytics.showServicesDialog(this, fromPaymentFragment, dialog)
        }

        // Analytics is reported before the null and finishing checks, so it is sent even when no
        // dialog is shown.
        servicesDialog = dialog
        if (dialog == null || isFinishing) {
            return
        }

        binding.servicesDialogAnchor.post {
            // SPEED_UP_SEARCH always uses the sheet, as does any code when extra info was already
            // shown. Null options become an empty list.
            if (extraInfoShown.not() && dialog.code != "SPEED_UP_SEARCH") {
                val dlg = OptionsDialog.newInstance(
                    this,
                    dialog.title, dialog.text, dialog.description, getString(R.string.Ok),
                    getString(R.string.Cancel), null, dialog.options ?: ArrayList(), 8
                )
                dlg.showDialog(supportFragmentManager, "extra_options")
            } else {
                val dlg = ServiceOptionsDialog.newInstance(
                    null, null,
                    dialog.options ?: ArrayList(), null,
                    null, dialog.getButtonText(this) ?: getString(R.string.Ok),
                    ServicesOptionsListener(this)
                )
                dlg.showSheet(supportFragmentManager, "extra_options")
            }
        }
    }

    /**
     * Slides the panel down by its own height while fading it out, then hides it when the
     * animation ends. Without skipAlphaCheck the hide runs only for a driver with a non-blank
     * payment link and available == true.
     */
    internal fun updatePayToDriverPanel(driver: Pay2Driver?, skipAlphaCheck: Boolean = false) {
        if (!skipAlphaCheck) {
            val paymentIntent = driver?.paymentLink
            if (paymentIntent.isNullOrBlank() || driver?.available != true) {
                return
            }
        }
        // Cancels a running show animation so it cannot finish after this hide and leave the panel
        // visible.
        binding.payToDriverPanel.animate()?.cancel()
        binding.payToDriverPanel.animate()?.translationY(binding.payToDriverPanel.height.toFloat())?.alpha(0f)
            ?.setDuration(150)
            ?.withEndAction { ViewUtils.hide(binding.payToDriverPanel) }?.start()
    }

    /**
     * Applies a new launch intent. A deep link carrying a different trip id finishes this screen
     * and relaunches the intent once; the EXTRA_RESTRICT_RECREATE flag set before relaunching
     * stops a second restart loop. A current id of -1 never forces the relaunch.
     */
    private fun handleIntent(intent: Intent) {
        setIntent(intent)
        intent.data?.getQueryParameter("id")?.toLongOrNull()?.let { id ->
            val tripId = tripViewModel.trip.id
            if (tripId != -1L && tripId != id) {
                finish()
                if (!intent.getBooleanExtra("EXTRA_RESTRICT_RECREATE", false)) {
                    intent.putExtra("EXTRA_RESTRICT_RECREATE", true)
                    startActivity(intent)
                }
                return
            }
        }
        // Absent extras fall back to the current value, so a later intent without them keeps flags
        // set by an earlier one.
        openCallToDriverDialog =
            intent.getBooleanExtra("open_call_to_driver_dialog_extra", openCallToDriverDialog)
        openEditOrder = intent.getBooleanExtra("open_edit_order_extra", openEditOrder)
        openSberbank = intent.getBooleanExtra("sberbank", openSberbank)
        // Only one of these starts, in order: driver call, order edit, then pay-to-driver. When
        // the driver cannot be called, the call flag is cleared.
        if (openCallToDriverDialog) {
            if (tripViewModel.trip.canCallDriver) {
                binding.callDriverAnchor.post {
                    tripViewModel.postRoutePoints(false, false)
                }
            } else {
                openCallToDriverDialog = false
            }
        } else if (openEditOrder) {
            tripViewModel.editTrip(null, false)
        } else if (openSberbank && tripViewModel.trip.payToDriver != null) {
            postPayToDriver(tripViewModel.trip.payToDriver)
        }
        val action = (intent.data?.getQueryParameter("action"))
        if (action != null) {
            when (action) {
                "edittariff" -> {
                    // A link without a category passes "?" rather than null.
                    val category: String? = intent.data?.getQueryParameter("category")
                    tripViewModel.editTripIfAllowed(category ?: "?", false)

                }

                "editpayment" -> {
                    tripViewModel.editTripIfAllowed(null, true)
                }

                "call" -> {
                    if (tripViewModel.trip.canCallDriver) {
                        binding.callDriverAnchor.post {
                            tripViewModel.postRoutePoints(false, false)
                        }
                    } else {
                        openCallToDriverDialog = false
                    }
                }
            }
        }
    }

    private fun bindShareButton(shareTrack: String?) {
        // A null or blank track link hides the button and attaches no listener.
        if (shareTrack.isNullOrBlank()) {
            ViewUtils.hide(binding.shareButton)
            return
        }

        binding.shareButton.apply {
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    tripAnalytics.onRecalculate()
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, this@TripActivity.getString(R.string.app_name_long))
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        String.format(this@TripActivity.getString(R.string.share_track), shareTrack)
                    )
                    // The chooser is started even when only one app can handle ACTION_SEND.
                    val shareIntent2 = Intent.createChooser(shareIntent, null)
                    this@TripActivity.startActivity(shareIntent2)
                }
            })
            alpha = 0.9f
            ViewUtils.show(this)
        }
    }

    private fun showMessageImpl(message: String) {
        super.showSnack(message, 0, null)
    }

    // The panel is only shown while the bottom sheet is not collapsed
    private fun showPayToDriverPanel(driver: Pay2Driver?) {
        val paymentIntent = driver?.paymentLink
        if (!paymentIntent.isNullOrBlank() && driver?.available == true) {
            // Nothing is shown while the sheet is collapsed. The view is made visible at the start
            // so the slide-up and fade-in are seen.
            if (bottomSheetBehavior?.p0() != BottomSheetBehavior.STATE_COLLAPSED) {
                binding.payToDriverPanel.animate()?.cancel()
                binding.payToDriverPanel.animate()?.translationY(0f)?.alpha(1f)?.setDuration(150)
                    ?.withStartAction { ViewUtils.show(binding.payToDriverPanel) }?.start()
            }
        }
    }

    private fun setSosButtonVisible(visible: Boolean) {
        // Constraints are rebuilt only when visibility actually changes. Otherwise the layout is
        // left untouched.
        if (visible != ViewUtils.isVisible(binding.fabSosContainer)) {
            val constraintSet = ConstraintSet().apply { o(binding.rootLayout) }
            constraintSet.U(R.id.fabSosContainer, if (visible) View.VISIBLE else View.GONE)
            constraintSet.M(R.id.fabSosContainer, 1.0F)
            constraintSet.i(binding.rootLayout)
        }
        // The click listener is attached again on every call with visible == true. Hiding leaves
        // the old listener in place.
        if (visible) {
            binding.fabSos.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    tripAnalytics.onSosClick()
                    tripViewModel.postRoutePoints(false, true)
                }
            })
        }
    }
}
