/*
 * Runs the trip screen: a map with the route, the driver's car and the rider's position, under a
 * bottom sheet that holds the status, driver card, route points, payments and actions. onCreate
 * restores flags from saved state or from the intent, calls initViews and observes the LiveData of
 * three view models. Each status passes through updateStatusAndDriverPhoto into updateStatus and
 * applyStatus, which rebind the sheet's panels and lay the sheet out again. Each track passes
 * through onTrackOrder into handleTrackOrder, which moves the camera and the car. These paths
 * share fields such as wasZoomed, driverCentering and servicesDialog, and intent handling waits
 * for the view model's init job.
 */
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
import ui.TextInputListener
import ui.ThrottledClickListener
import rating.RatingDialog
import offers.ContactPickerDialog
import utils.OfferNotifier
import call.CallDialog
import app.binding.ActivityTripBinding
import com.priravik.priravik.ui.fragments.PayToDriverDialog
import options.ServiceOptionsDialog
import app.settings.AppConfig
import ui.meetpoint.MeetPointDialog
import app.extensions.ViewUtils
import app.analytics.OrderScreenCallbacks
import app.analytics.TripAnalytics
import android.animation.ValueAnimator
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.feature.trip.cancel.penalty.CancelTripPenaltyActivity
import com.priravik.priravik.feature.trip.other.TripActivitySnackbarBehavior
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.priravik.struct.route_meta.RouteMeta
import waitdriver.WaitDriverOfferSheet
import app.ui.FontManager
import utils.DimensionUtils
import utils.ThreadUtils
import kotlinx.coroutines.launch
import java.util.ArrayList
import kotlin.math.abs
import android.text.method.LinkMovementMethod
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.carto.core.MapBounds
import com.carto.core.MapPosVector
import com.carto.core.ScreenBounds
import com.carto.core.ScreenPos
import com.carto.styles.LineStyleBuilder
import com.carto.vectorelements.Line
import com.priravik.priravik.ui.widgets.TextAccentButton
import kotlinx.coroutines.Job
import oc.LocationUtils
import oc.isZero
import oc.positionOf
import app.extensions.ViewUtils.hide
import app.extensions.ViewUtils.setVisible
import app.extensions.ViewUtils.show
import android.location.Location
import androidx.core.view.isVisible
import com.priravik.priravik.struct.TariffCategory
import events.TripEvent
import geo.GeoUtils
import utils.SnackbarQueue
import android.graphics.Color
import android.os.Build
import androidx.core.content.ContextCompat
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.CallMethodResponse
import app.utils.AnimationHelper
import nb.StatusUpdate
import app.extensions.BooleanUtils
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.status.ConfirmationCode
import kotlin.jvm.internal.Ref
import kotlin.math.min
import tracking.MapTracker
import android.graphics.Bitmap
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.StringExtension
import app.dialog.BottomSheetInputDialog
import ui.controls.ErrorLinkMovementMethod
import app.account.storage.PictureType
import android.view.MotionEvent
import com.carto.ui.MapView
import com.priravik.priravik.feature.profile.ProfileActivity
import extensions.IntentHelper
import timber.log.Timber
import java.util.Locale
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.priravik.priravik.struct.OrderPayment
import ui.controls.ToastHelper
import nb.OrderEvent
import app.extensions.disableView
import app.extensions.setViewBackgroundColor
import android.content.res.ColorStateList
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.SuccessActionType
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.ui.widgets.TypefacedChip
import app.extensions.EventTracker
import kotlinx.coroutines.delay
import utils.OptionUtils
import android.content.Context
import android.net.Uri
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.priravik.priravik.feature.chat.ChatActivity
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.status.PayCommand
import com.priravik.tools.ui.PaddingItemDecoration
import animators.InterpolatorItemAnimator
import app.extensions.callPhone
import utils.SnackbarFactory
import messages.ServicesDialogMessage
import ui.controls.Toaster
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import com.priravik.priravik.feature.edittrip.EditTripActivity
import com.priravik.priravik.feature.feedback.FeedBackActivity
import com.priravik.priravik.feature.photo.ViewPhotoActivity
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.feature.trip.review.ReviewTripActivity
import pricepanel.PriceDetailsDialog
import com.carto.ui.MapEventListener
import app.extensions.gone
import app.extensions.visible



/**
 * An [Activity] for displaying [Trip] details.
 */
class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener,
    RatingDialog.RatingListener, PayToDriverDialog.Callback, MeetPointDialog.Listener,
    CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener, TextInputListener {
    /**
     * Static entry points through which code outside the class reaches this activity's private
     * members. Most forward straight to the given activity. The private ones hold the bodies of
     * listeners and posted callbacks that this class sets up, so the logic of a click can be found
     * here rather than inside the lambda.
     */
    companion object {
        /**
         * One half-cycle of the status blink, in milliseconds. With REVERSE repeat mode the alpha
         * goes from 1 to 0.5 in 900 ms and back to 1 in another 900 ms, so one full blink takes
         * 1.8 s.
         */
        private const val BLINKING_DURATION = 900L

        fun getBottomSheetBehavior(activity: TripActivity) = activity.bottomSheetBehavior

        fun getWaitDriverOffersViewModel(activity: TripActivity): WaitDriverOffersViewModel =
            activity.getWaitDriverOffersViewModel()

        fun getTripViewModel(activity: TripActivity): TripViewModel =
            activity.getTripViewModel()

        /**
         * Reloads only the track order (driver position and route), not the whole trip.
         */
        fun reloadTrip(activity: TripActivity) {
            activity.reloadTrip()
        }

        fun setPanelVisible(activity: TripActivity, visible: Boolean) {
            activity.panelVisible = visible
        }

        fun setBottomPanelVisible(activity: TripActivity, visible: Boolean) {
            activity.bottomPanelVisible = visible
        }

        /**
         * Creates the map lazily. initViews posts this call with a one-second delay, so the
         * activity may already be finishing when it runs, hence the isAlive check. setupMapView
         * also returns early when a map already exists, so a second call does nothing.
         */
        private fun initSheetIfNeeded(activity: TripActivity) {
            if (activity.mapView == null) {
                if (activity.isAlive) activity.setupMapView()
            }
        }

        /**
         * Must be called from a coroutine, because handleTrackOrder suspends.
         */
        suspend fun handleTrackOrder(activity: TripActivity, trackOrder: TrackOrder) {
            activity.handleTrackOrder(trackOrder)
        }

        /**
         * The two flags land in updateFavoriteButton as isFavorite and isProgress. The
         * buttonsState observer in onCreate passes showCustomerProfile and showChat through here
         * in that order.
         */
        fun updateButtonsState(activity: TripActivity, called: Boolean, playShake: Boolean) {
            activity.updateFavoriteButton(called, playShake)
        }

        /**
         * Shows or hides the status icon. The text is the icon name that TariffCategory turns into
         * a drawable resource, not text that is displayed.
         */
        fun updateBanner(activity: TripActivity, show: Boolean, text: String?) {
            activity.setStatusIcon(show, text)
        }

        fun clearOverlay(activity: TripActivity) {
            activity.clearOverlay()
        }

        /**
         * A null event also reloads; see reload, which only ignores events that belong to another
         * trip id.
         */
        fun handleOrderEvent(activity: TripActivity, orderEvent: OrderEvent?) {
            activity.reload(orderEvent)
        }

        fun startActivitySafely(activity: TripActivity, intent: Intent?) = activity.startActivitySafely(intent)

        /**
         * Tapping the review panel itself dismisses it. The panel is recorded as shown in the view
         * model, so the review check at the end of applyStatus does not bring it back, and the
         * whole panel container is emptied.
         */
        private fun onReviewPanelDismissed(activity: TripActivity, view: View) {
            activity.getTripViewModel().addShownPanel("ReviewPanel")
            activity.binding.panelContainer.removeAllViews()
            activity.reviewPanelView = null
        }

        /**
         * Acts only when a driver location is known and is not empty. It disables the close
         * button, turns driver centering on, moves the camera to the driver without animation and
         * re-enables following. It then collapses the sheet, because handleTrackOrder enables map
         * following only while centering is on and the sheet is collapsed.
         */
        private fun onCloseClick(activity: TripActivity, view: View) {
            if (activity.lastLocation != null && !GeoUtils.isLocationEmpty(activity.lastLocation)) {
                disableView(view)
                activity.driverCentering = true
                activity.focusOnCurrentLocation(false)
                activity.setFollowDriver(true)
                activity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        private fun onBackClick(activity: TripActivity, view: View) {
            activity.onBackPressed()
        }

        /**
         * Copies the tapped TextView's text, skipping blank text. runCatching swallows any
         * exception, so a failed copy shows no toast and is not reported.
         */
        private fun onPlateCopyClick(activity: TripActivity, view: View) {
            runCatching {
                val clipboard = ContextCompat.getSystemService(activity, ClipboardManager::class.java)
                if (clipboard != null) {
                    (view as? TextView)
                            ?.text
                            ?.toString()
                            ?.takeIf { it.isNotBlank() }
                            ?.let {
                                // The copied text may contain a placeholder for the car plate
                                clipboard.setPrimaryClip(ClipData.newPlainText("text", it.replace("#plate#", activity.getTripViewModel().getTrip().plate?.number ?: "")))
                                ToastHelper.showToast(activity, R.string.copied_text, false)
                            }
                }
            }
        }

        /**
         * Marks the review panel as shown before removing it, so that the updateStatusPanels call
         * in removeRatingPanel does not offer it again.
         */
        private fun onPositiveReviewClick(activity: TripActivity, view: View) {
            activity.tripViewModel.addShownPanel("ReviewPanel")
            activity.removeRatingPanel()
        }

        /**
         * handleServiceButtonClick returning false means the view model did not act on the chip
         * itself. In that case the sheet is lifted from collapsed to half expanded and the
         * services dialog opens. When it returns true, only the order is logged, with the trip's
         * current options and the dialog's options.
         */
        private fun onServiceChipClick(activity: TripActivity, dialog: ServicesDialog, view: View) {
            if (activity.tripViewModel.handleServiceButtonClick(dialog, activity).not()) {
                activity.bottomSheetBehavior?.let {
                    if (it.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    }
                }
                activity.showServicesDialog(dialog, extraInfoShown = false, fromPaymentFragment = false)
            } else activity.tripAnalytics.onServicesOrdered(
                activity,
                dialog,
                activity.tripViewModel.trip.selectedOptions(),
                dialog.options
            )
        }

        /**
         * Bundle key under which onSaveInstanceState stores the current zoomLevel.
         */
        private const val extraCurrentZoomLevel = "current_zoom_level"

        /**
         * Id of the driver-not-found dialog (showDriverNotFound passes the same 9). Its negative
         * button cancels the trip in onNegativeClick. Its positive button reaches
         * onDefaultClick(9) through onPositiveClick, which adds wait time.
         */
        private const val DIALOG_CANCEL = 9

        /**
         * Fragment tag of the meet point dialog. onRouteReceived will not open a second dialog
         * while one with this tag is showing.
         */
        private const val meetPointDialogTag = "meet_point_dialog"

        /**
         * A negative click on dialog id 4 clears openCallToDriverDialog. The value 4 is also the
         * id of the call-contact dialog in sendCallContact and onDefaultClick.
         */
        private const val INFO_DIALOG_CLIENTS_REQUEST_PERMISSION_EXIT = 4
    }

    /**
     * The speed-up tooltip animation that is running. updateSpeedUpTooltip cancels it before
     * starting another, so a scale animation and a clip animation never overlap.
     */
    private var animator: Animator? = null

    private var contactPickerDialog: ContactPickerDialog? = null

    /**
     * Focus position of the map, stored by the interaction-state observer in initMapView whenever
     * the state is anything other than Moving.
     */
    internal var mapPos: MapPos? = null

    /**
     * Slide offset of the sheet, set through setSheetOffset. computeSheetPeekHeight uses it to
     * place panels above the sheet, and currentZoom exposes it.
     */
    private var sheetOffset: Float = 0f

    /**
     * Created in initViews. It stays null before then, so every use goes through a safe call.
     */
    internal var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    internal lateinit var binding: ActivityTripBinding

    lateinit var tripAnalytics: OrderScreenCallbacks

    lateinit var routeHelper: TripAnalytics

    lateinit var appConfig: AppConfig

    /**
     * Null until setupMapView creates it, and it stays null when MapPosResolver.create returns
     * nothing, so map calls here use safe calls.
     */
    private var mapView: MapPosResolver? = null

    /**
     * Covers the map with the container's background while the map loads. setupMap fades it out
     * over 250 ms and then removes it.
     */
    private var overlayView: View? = null

    private var objectAnimator: ObjectAnimator? = null

    /**
     * The panel that showDialog inflated. While it is set, showDialog returns at once.
     * removeDriverPanel clears it and empties panelContainer.
     */
    private var dialogView: ViewGroup? = null

    /**
     * The destination prompt from showDestinationDialog. clearOverlay only empties panelContainer
     * while this is set.
     */
    private var dialogView2: ViewGroup? = null

    private var panelContainer: ViewGroup? = null

    private var infoContainer: ViewGroup? = null

    private var actionsContainer: ViewGroup? = null

    /**
     * Adapter for the payments list. bindPayments creates it on the first bind with more than one
     * payment and afterwards only hands it new points.
     */
    private var mapController: OrderPaymentsAdapter? = null

    /**
     * A delayed camera move started in onMapCreated. The interaction-state observer in setupMap
     * cancels it when the map reports Idle.
     */
    private var bottomSheet: Job? = null

    /**
     * Read from the intent or from saved state. initViews turns it into awaitingRoute once and
     * resets it, so only the first route after the ride was created opens the meet point dialog.
     */
    private var rideCreated: Boolean = false

    /**
     * A pending request to collapse the sheet. While it is set, setLoadingVisible and
     * applyBottomSheetState keep their panels hidden; applySheetState collapses the sheet and
     * clears it.
     */
    private var collapseBottomSheet: Boolean = false

    /**
     * The services dialog currently shown. While it is non-null, showServicesDialog refuses new
     * ones and handleMessage ignores link items. The OptionsDialog callbacks and the code-8
     * branches of onDialogDismissed and onCancelled reset it.
     */
    private var servicesDialog: ServicesDialog? = null

    /**
     * Set from the intent or from saved state. It is cleared when the driver cannot be called,
     * when a contact is chosen, and when dialog 4 is cancelled or refused.
     */
    private var openCallToDriverDialog = false

    private var openEditOrder = false

    private var openSberbank = false

    private var shouldHandleState = false

    private var awaitingDriverOffer = false

    private var snackbar: Snackbar? = null

    private var waitDriverOfferShowed = false

    private var needToShowRatingDialog = false

    private var showRatingDialogAfterCancel = false

    /**
     * Result of EditTripActivity. RESULT_OK reloads the track order so the map shows the edited
     * route.
     */
    private val editOrderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onEditOrderResult(result)
        }

    private val addressPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAddressResult(result)
        }

    /**
     * Result of CancelTripPenaltyActivity. Only CANCEL_TRIP goes on to cancel the trip, with no
     * reason given.
     */
    private val cancelLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCancelPenaltyResult(result)
        }

    /**
     * Activity-scoped view models from viewModels(), kept across configuration changes. Most
     * methods here read the trip from tripViewModel.trip.
     */
    internal val tripViewModel by viewModels<TripViewModel>()

    private val waitDriverOffersViewModel by viewModels<WaitDriverOffersViewModel>()

    private val legalInfoViewModel by viewModels<LegalInfoViewModel>()

    private var writeReviewNotified = true

    /**
     * Plays the new-offer sound whenever items are inserted into the adapter it is registered
     * with, which is the contacts list adapter built in initViews. onDestroy unregisters it.
     */
    private var adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            soundManager.play(OfferNotifier.NotificationType.NEW_OFFER)
        }
    }

    /**
     * A single instance for the whole activity: initViews adds it to the sheet behavior and
     * onDestroy removes it. setupMap and initMapView also use its centeringJob to start or cancel
     * fitting the map.
     */
    private val behaviorCallback = BehaviorCallback(this)

    /**
     * Sends the trip status with the repeat flag. initViews calls it with false for the back-route
     * half of repeatButton and with true for the repeat half.
     */
    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {

        override fun onViewClick(v: View?) {
            tripViewModel.sendTripStatus(repeat)
        }

    }

    /**
     * Reloads the route before sending the like or dislike, so the route stays current for the
     * screen shown after the review.
     */
    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {

        override fun onViewClick(v: View?) {
            refreshRoutePoints()
            tripViewModel.reviewTrip(like)
        }

    }

    /**
     * Posted to the root layout so the dialog fragment is added after the current layout pass, and
     * the isAlive check covers the activity dying before the post runs. An already showing
     * "pay_to_driver" fragment blocks a second one. The intent flag that asked for this panel is
     * reset first.
     */
    private fun postPayToDriver(showPayToDriver2: Pay2Driver?) {
        binding.rootLayout.post {
            if (isAlive) {
                tripAnalytics.onRouteEdited()
                openSberbank = false
                showPayToDriver2?.let {
                    if (isFragmentShowing("pay_to_driver").not()) {
                        val fragment = PayToDriverDialog.newInstance(it)
                        showDialogFragment(supportFragmentManager, fragment, "pay_to_driver")
                    }
                }
            }
        }
    }

    /**
     * Shows one services dialog at a time. Services the view model does not report as active are
     * dropped, and the dialog is logged unless the trip is silent. It is stored in servicesDialog
     * before the null and finishing checks, so a null dialog leaves the field null.
     */
    private fun showServicesDialog(
        dialog: ServicesDialog?,
        extraInfoShown: Boolean,
        fromPaymentFragment: Boolean
    ) {
        if (servicesDialog != null) {
            return
        }

        if (!tripViewModel.isServiceActive(dialog)) {
            return
        }

        if (!tripViewModel.trip.isSilent) {
            tripAnalytics.onServicesDialogShown(this, dialog)
        }

        servicesDialog = dialog
        if (dialog == null || isFinishing) {
            return
        }

        binding.servicesDialogAnchor.post {
            // A plain services dialog opens as an OptionsDialog; the extra-info path and
            // SPEED_UP_SEARCH open a ServiceOptionsDialog sheet. Both use the "extra_options" tag,
            // which dismissOpenFragments closes. The trailing 8 is the id that onDialogDismissed
            // and onCancelled match to reset servicesDialog.
            if (extraInfoShown.not() && dialog.code != "SPEED_UP_SEARCH") {
                val dlg = OptionsDialog.newInstance(
                    this,
                    dialog.title, dialog.text, dialog.description, null,
                    getString(R.string.Cancel), getString(R.string.Ok), dialog.options ?: ArrayList(), 8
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
     * Only hides the panel: it slides it down by its own height while fading it to 0 over 150 ms,
     * then hides it. Without skipAlphaCheck it does nothing unless the driver has a non-blank
     * payment link and is available. bindDriverInfo passes true to hide the panel in any case.
     */
    internal fun updatePayToDriverPanel(driver: Pay2Driver?, skipAlphaCheck: Boolean = false) {
        if (!skipAlphaCheck) {
            val paymentIntent = driver?.paymentLink
            if (paymentIntent.isNullOrBlank() || driver?.available != true) {
                return
            }
        }
        // Cancels a running show animation first, so the two animations never fight over
        // translation and alpha.
        binding.payToDriverPanel.animate()?.cancel()
        binding.payToDriverPanel.animate()?.translationY(binding.payToDriverPanel.height.toFloat())?.alpha(0f)
            ?.setDuration(150)
            ?.withEndAction { ViewUtils.hide(binding.payToDriverPanel) }?.start()
    }

    /**
     * Applies a launch or deep-link intent to the loaded trip. onCreate runs it after loadTrip
     * succeeds, and onNewIntent runs it after the init job. Besides the id check, the three
     * boolean extras and the "action" query parameter can open the call dialog, the edit screen or
     * the payment panel.
     */
    private fun handleIntent(intent: Intent) {
        // Stored so that later reads of intent, for example in processOnStart, see this intent.
        setIntent(intent)
        intent.data?.getQueryParameter("id")?.toLongOrNull()?.let { id ->
            val tripId = tripViewModel.trip.id
            // A trip id of -1 means no trip is loaded yet. Example: trip 42 is shown and the link
            // asks for 43, so this screen finishes and restarts with the same intent for 43.
            if (tripId != -1L && tripId != id) {
                finish()
                // The extra marks the restarted intent, so a second mismatch finishes without
                // starting the screen again and cannot loop.
                if (!intent.getBooleanExtra("EXTRA_RESTRICT_RECREATE", false)) {
                    intent.putExtra("EXTRA_RESTRICT_RECREATE", true)
                    startActivity(intent)
                }
                return
            }
        }
        // The current values are the defaults, so an intent without these extras keeps flags that
        // were restored from saved state.
        openCallToDriverDialog =
            intent.getBooleanExtra("open_call_to_driver_dialog_extra", openCallToDriverDialog)
        openEditOrder = intent.getBooleanExtra("open_edit_order_extra", openEditOrder)
        openSberbank = intent.getBooleanExtra("sberbank", openSberbank)
        // Only one of the three flag actions runs, checked in the order call, edit, pay.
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
        } else if (openSberbank && tripViewModel.trip.pay2Driver != null) {
            postPayToDriver(tripViewModel.trip.pay2Driver)
        }
        val action = (intent.data?.getQueryParameter("action"))
        if (action != null) {
            when (action) {
                "edittariff" -> {
                    val category: String? = intent.data?.getQueryParameter("category")
                    // A link without a category passes "?" to editTripIfAllowed.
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

    /**
     * Rebinds on every status. A blank share text hides the button. The listener formats the
     * trip's share text into the share_track string and offers it through the system chooser with
     * no title.
     */
    private fun bindShareButton(shareTrack: String?) {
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
                    val shareIntent2 = Intent.createChooser(shareIntent, null)
                    this@TripActivity.startActivity(shareIntent2)
                }
            })
            alpha = 0.9f
            ViewUtils.show(this)
        }
    }

    private fun showMessageImpl(message: String) {
        showSnackbar(message, Snackbar.LENGTH_LONG)
    }

    // The panel is only shown while the bottom sheet is not collapsed
    private fun showPayToDriverPanel(driver: Pay2Driver?) {
        // Needs a non-blank payment link and an available driver. The animation is the reverse of
        // updatePayToDriverPanel: the view is made visible at the start, then returns to
        // translation 0 and alpha 1 within 150 ms.
        val paymentIntent = driver?.paymentLink
        if (!paymentIntent.isNullOrBlank() && driver?.available == true) {
            if (bottomSheetBehavior?.state != BottomSheetBehavior.STATE_COLLAPSED) {
                binding.payToDriverPanel.animate()?.cancel()
                binding.payToDriverPanel.animate()?.translationY(0f)?.alpha(1f)?.setDuration(150)
                    ?.withStartAction { ViewUtils.show(binding.payToDriverPanel) }?.start()
            }
        }
    }

    /**
     * The ConstraintSet is only applied when the visibility actually changes, and it also resets
     * the alpha to 1. The SOS listener is set again on every visible call; it posts the route
     * points with the snackbar flag on, which the call-driver button leaves off.
     */
    private fun setSosButtonVisible(visible: Boolean) {
        if (visible != ViewUtils.isVisible(binding.fabSosContainer)) {
            val constraintSet = ConstraintSet().apply { clone(binding.rootLayout) }
            constraintSet.setVisibility(R.id.fabSosContainer, if (visible) View.VISIBLE else View.GONE)
            constraintSet.setAlpha(R.id.fabSosContainer, 1.0F)
            constraintSet.applyTo(binding.rootLayout)
        }
        if (visible) {
            binding.fabSos.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    tripAnalytics.onSosClick()
                    tripViewModel.postRoutePoints(false, true)
                }
            })
        }
    }

    /**
     * The last position this class pointed the camera at. fitMapToBounds, focusOnCurrentLocation
     * and the location handlers write it.
     */
    private var focusPos: MapPos? = null

    /**
     * True from initViews (when rideCreated was set) until onRouteReceived opens the meet point
     * dialog in place of the meet point hint snackbar.
     */
    private var awaitingRoute = false

    /**
     * Set to true by the first applySheetState that gets past its check. After that, a change of
     * sheet state needs forceAnimates, and updateBottomSheetPeek animates later peek changes.
     */
    private var isAnimating: Boolean = false

    private var panelVisible = false

    private var bottomPanelVisible = false

    private var bottomPanelView: ViewGroup? = null

    private var blinkAnimator: ObjectAnimator? = null

    private val intentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onTripIntentResult(result) }

    /**
     * Runs in onStart and restoreViews, and only after the init job is done. It starts location
     * updates for trips that are not finished and reloads the route. Route changes go to
     * onRouteReceived. The first answer also makes the screen ready and reloads the track, and
     * every answer ends with onRouteLoaded.
     */
    private fun processOnStart(){
        val isFixed = tripViewModel.trip.isFinished
        // A finished trip that is reopened from the recent-apps list closes at once.
        if (isFixed && intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            finish()
            return
        }

        if (!isFixed && ensureLocationEnabled()) {
            locationCenter.addListener(this)
            launch {
                locationCenter.requestLocation()
            }
        }

        // The first argument is true only when TrackingService is not running.
        tripViewModel.refreshRoute(!TrackingService.isRunning(this)) { updated, routePoints, routeMeta ->
            if (updated) {
                onRouteReceived(routePoints.orEmpty(), routeMeta as? RouteMeta)
            }
            if (!isReady()) {
                setReady(true)
                onTripRefresh()
            }
            tripViewModel.onRouteLoaded()
        }

    }

    /**
     * The subtitle is shown only when it is not blank. Status text and accessibility text are set
     * in a post to tripStatus. The tag keeps the last title (updateStatus passes the status code),
     * so the same status coming again updates the text without a new spoken announcement.
     */
    private fun showStatusMessage(title: String?, subtitle: String?, status: SpannableString, accessibleStatus: String) {
        val formattedSubtitle = if(subtitle.isNullOrBlank()) null else subtitle
        if (formattedSubtitle != null) {
            ViewUtils.show(binding.tripSubtitle)
            binding.tripSubtitle.text = formattedSubtitle
        } else {
            ViewUtils.hide(binding.tripSubtitle)
        }
        binding.tripStatus.post {
            binding.tripStatus.text = status
            binding.tripStatus.contentDescription = accessibleStatus
            // Announce only when the status differs from the tagged one
            if (title != binding.tripStatus.tag) {
                binding.tripStatus.announceForAccessibility(binding.tripStatus.contentDescription)
            }
            binding.tripStatus.tag = title
        }
    }

    /**
     * Repeated calls with true do nothing while an animator exists. False cancels the animator,
     * drops it and resets the alpha, so the next true starts a fresh one. updateStatus turns
     * blinking on only for the "ENTERED" status code.
     */
    private fun setBlinking(blinking: Boolean) {
        if (blinking) {
            if (blinkAnimator == null) {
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
            ViewUtils.resetAlpha(binding.tripStatus)

        }
    }

    /**
     * approved is the repeat flag from returnResult. Repeat finishes with result code 200 and back
     * route with 201, carrying the ride id, the chosen services, the two texts and the delivery
     * info converted for that choice.
     */
    private fun setResultAndFinish(approved: Boolean, services: ArrayList<Option>, comment: String?, otherPhone: String?, delivery: DeliveryInfo?) {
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
            tripViewModel.cancelTrip(null)
        }
    }

    /**
     * Each ride id keys its own show check, for example "42wait_driver_offer" for ride 42, so the
     * view model can limit how often the offer sheet appears. A null offer closes the sheet.
     */
    private fun showWaitDriverOffer(waitDriverOffer: WaitDriverOffer?) {
        if (waitDriverOffer != null) {
            val rideId = tripViewModel.trip.id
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

    /**
     * createTripIntent may return null, and then nothing is launched.
     */
    private fun launchTripIntent() {
        val it = tripViewModel.createTripIntent(this)
        if (it != null) {
            intentLauncher.launch(it)
        }
    }

    /**
     * The peek height is the vertical distance between the sheet's top and the bottom toolbar's
     * top, plus 16 dp. Example: sheet top at y 1200 and toolbar at 1380 gives 180 px, plus 48 px
     * at density 3, so 228 px. measure(0, 0) measures the views with UNSPECIFIED specs.
     */
    private fun updateBottomSheetPeek() {
        val location = IntArray(2)
        val bottomToolbarLocation = IntArray(2)
        binding.bottomSheet.getLocationOnScreen(location)
        binding.bottomToolbar.getLocationOnScreen(bottomToolbarLocation)
        val peek = abs(bottomToolbarLocation[1] - location[1]) + DimensionUtils.dpToPx(this, 16)
        bottomSheetBehavior?.setPeekHeight(peek, isAnimating)
        binding.bottomActions.measure(0, 0)
        (binding.snackbarContainer.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior?.let {
            if (it is TripActivitySnackbarBehavior) {
                it.setBottomOffset(binding.bottomActions.measuredHeight)
            }
        }
        // The half-expanded height is the sheet's top padding, the header, the extra block when
        // visible, and either the bottom actions (finished trip) or 32 dp.
        val offset = binding.bottomSheet.paddingTop +
            binding.sheetHeader.measuredHeight +
            (if (ViewUtils.isVisible(binding.sheetExtra)) binding.sheetExtra.measuredHeight else 0) +
            (if (tripViewModel.trip.isFinished) binding.bottomActions.measuredHeight else DimensionUtils.dpToPx(this, 32))

        val yFrac = binding.topPanel.root.y / binding.coordinator.height
        var anchor = offset.toFloat() / binding.bottomSheet.measuredHeight
        // Keeps the half-expanded sheet below the top panel. Example: top panel at y 200 in a
        // coordinator 2000 high gives yFrac 0.1, so an anchor of 0.95 becomes 0.89. Anchors
        // outside 0 to 1 fall back to 0.5.
        if (anchor + yFrac >= 0.99f) {
            anchor = 0.99f - yFrac
        }
        bottomSheetBehavior?.setHalfExpandedRatio(if (anchor > 0f && anchor < 1f) anchor else 0.5f)
    }

    /**
     * Replaces whatever the waiting container holds. Tapping the panel reports the text and
     * removes it. The action button appears only when the pair has a non-empty label, and then the
     * panel's bottom padding is halved. Every call logs the panel as shown.
     */
    private fun showWaitingPanel(text: String, activeAppPair: Pair<String, Intent>?) {
        binding.waitingPanelContainer.removeAllViews()
        bottomPanelView = LayoutInflater.from(this).inflate(R.layout.fragment_wating_panel, binding.waitingPanelContainer, false) as ViewGroup?
        ViewUtils.setBackgroundColor(bottomPanelView?.findViewById<View>(R.id.waiting_panel),
            ThreadUtils.resolveColor(this, R.attr.BackgroundDialogPanel, 0))
        bottomPanelView?.setOnClickListener { onWaitingPanelClick(text, it) }
        val waitingText = bottomPanelView?.findViewById<TextView>(R.id.waiting_label)
        waitingText?.text = text
        FontManager.setRegular(waitingText)
        val actionView = bottomPanelView?.findViewById<Button>(R.id.action)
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
        // A cancelled picker gives no data, and then null is passed on as the address.
        tripViewModel.onAddressSelected(result?.data?.getParcelableExtra<RoutePointResponse>("address"))
    }

    /**
     * Hides the bottom actions at once when they must go. Showing them and placing the sheet wait
     * for the posted applyBottomSheetState, after the sheet has been laid out.
     */
    private fun updateBottomActions(forceHide: Boolean, animate: Boolean, showActions: Boolean) {
        if (ViewUtils.isVisible(binding.bottomActions) && (forceHide || collapseBottomSheet || !showActions)) {
            ViewUtils.hide(binding.bottomActions)
        }
        binding.bottomSheet.post { applyBottomSheetState(animate, forceHide, showActions) }
    }

    /**
     * Tells the view model which message was tapped, then removes the panel, which also asks for
     * the next status panel.
     */
    private fun onWaitingPanelClick(text: String, view: View) {
        tripViewModel.onWaitingMessageClick(text)
        clearMapOverlay()
    }

    /**
     * Right after a ride is created, the first route opens the meet point dialog unless one is
     * already showing. Otherwise it only offers the meet point hint snackbar. setReady(false)
     * holds other dialogs back while the meet point dialog is up; onDismissed sets it back to
     * true.
     */
    private fun onRouteReceived(routePoints: List<RoutePointResponse>, routeMeta: RouteMeta?) {
        if (awaitingRoute) {
            if (!isFragmentShowing(meetPointDialogTag)) {
                awaitingRoute = false
                dismissSnackbar()
                setReady(false)
                // Moves to an enabled meet point while the chosen point has no address
                var meetPointIndex = 0
                // The loop tests the address of the point at the index chosen so far. Example: two
                // active meet points and an empty address at 0: index 0 is chosen, then index 1 is
                // tested against point 0, which is still empty, so 1 is the result.
                routeMeta?.points?.forEachIndexed { index, pointMeta ->
                    if (pointMeta.meetPoint?.isActive == true &&
                        routePoints.getOrNull(meetPointIndex)?.address.isNullOrBlank()) {
                        meetPointIndex = index
                    }
                }
                // The point is required, and the dialog not closable, only when its meta says
                // isClosable is false. A missing meta leaves it optional.
                showDialogFragment(supportFragmentManager,
                    MeetPointDialog.newInstance(
                        this, meetPointIndex, routePoints.getOrNull(meetPointIndex), meetHint = "",
                        meetPointRequired = routeMeta?.points?.getOrNull(meetPointIndex)?.meetPoint?.isClosable == false
                    ),
                    meetPointDialogTag)
            }
        } else {
            showMeetPointSnackbar(routePoints, routeMeta)
        }
    }

    /**
     * Restored from saved state under the same key the intent uses for the payment flag. When
     * true, bindDriverInfo also posts the pay-to-driver dialog.
     */
    private var extraInfoShown: Boolean = false

    /**
     * Whether the camera follows the driver. It is true after restore unless it was saved
     * otherwise, and onCloseClick sets it. handleTrackOrder enables following only when this is on
     * and the sheet is collapsed.
     */
    private var driverCentering: Boolean = false

    private val bottomSheetCallback get() = behaviorCallback

    /**
     * Padding and peek are updated first so that the half-expanded ratio fits the current content.
     * After the first run, only calls with forceAnimates change the state. The only caller shown
     * passes extraInfoShown as false, so that path never shows infoPanel.
     */
    private fun applySheetState(
        forceAnimates: Boolean,
        bottomSheetShouldPeek: Boolean,
        extraInfoShown: Boolean
    ) {
        updateContentPadding()
        updateBottomSheetPeek()

        if (!isAnimating || forceAnimates) {
            isAnimating = true
            if (bottomSheetShouldPeek || collapseBottomSheet) {
                // a pending collapse on an already collapsed sheet re-applies the collapsed state
                val shouldReloadTrip = collapseBottomSheet &&
                        bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED
                collapseBottomSheet = false
                @Suppress("DEPRECATION")
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                hide(binding.infoPanel)
                // Setting the state the sheet already has produces no state change, so in that
                // case the callback is invoked by hand with the current state to run its collapsed
                // handling again.
                if (!shouldReloadTrip)
                    return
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

    /**
     * Builds the map once. The overlay copies the container's background so the screen does not
     * flash while the map loads. When no map can be created, the progress bar, the extra info and
     * the trip info card are hidden and the map stays absent.
     */
    private fun setupMapView() {
        if (mapView != null)
            return

        mapView = MapPosResolver.create(this)
        mapContainer = binding.mapContainer
        mapView?.let { map ->
            map.id = ViewCompat.generateViewId()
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

    /**
     * After the base map setup, the route is drawn and the camera placed: on the rider when there
     * is no track, otherwise on the track, falling back to the rider when no rider location is
     * known. The overlay then fades out, fitting starts, and a collapsed sheet reloads the track.
     */
    private fun setupMap() {
        initMapView(mapView) {
            val mapView = this@TripActivity.mapView
            val routePoints = tripViewModel.getTrip().getRoutePoints()
            val trackOrder = tripViewModel.getTrackOrder()
            drawRoute(mapView, routePoints, trackOrder)
            val trackOrder2 = tripViewModel.getTrackOrder()
            if (trackOrder2 == null) {
                showDefaultMap()
            } else {
                handleTrackOrder(trackOrder2)
                val location = locationCenter.getLastLocation()
                if (location == null || LocationUtils.isZero(location)) {
                    showDefaultMap()
                }
            }

            this@TripActivity.mapView?.post {
                // Skips the fade when the activity has stopped in the meantime.
                if (!isStarted()) return@post
                (overlayView?.animate()?.alpha(0f)?.setDuration(250)
                    ?: return@post).withEndAction {
                    bottomSheetCallback.centeringJob?.cancel()
                    bottomSheetCallback.centeringJob = launch { fitMapToBounds() }
                    binding.mapContainer.removeView(overlayView)
                    hide(binding.progress)
                    val behavior = bottomSheetBehavior
                    if (behavior != null && behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        binding.tripInfoCard.root.post { reloadTrip() }
                    }
                }?.start()
            }

            // Each new driver location refits the map to the driver markers and the route.
            tripViewModel.getDriverLocation().observe(this) { fitMapToBounds() }
        }

        // Once the map reports Idle, the delayed camera move from onMapCreated is cancelled and
        // dropped.
        mapView?.getInteractionState()?.observe(this) { interactionState ->
            when (interactionState) {
                MapPosResolver.InteractionState.Idle -> {
                    bottomSheet?.cancel()
                    bottomSheet = null
                }

                else -> {}
            }
        }
    }

    /**
     * Needs the map to be ready. It lifts the extra info and the trip info card above the sheet by
     * computeSheetPeekHeight, so both follow the sheet's current slide over 150 ms. The card is
     * made visible at the start and fades in.
     */
    private fun animatePanels() {
        if (!mapReady)
            return

        // The extra-info slide runs only on the first call; loaded = true blocks it after that.
        if (!loaded) {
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
            loaded = true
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

    /**
     * Takes the bounds of the visible driver markers at non-zero positions together with the route
     * line's corners. A route whose bounds have a zero corner is left out. Example: two cars and a
     * route give one box around all four points. With no driver markers the method returns without
     * moving.
     */
    private fun fitMapToBounds() {
        val markers = driverMarkers
        var bounds: MapBounds? = null
        if (markers != null) {
            val positions = MapPosVector()
            for (marker in markers) {
                val markerPlacePos = positionOf(marker)
                if (!marker.isVisible() || isZero(markerPlacePos)) continue
                positions.add(markerPlacePos)
            }

            val routeLine = this.routeLine
            bounds = routeLine?.bounds
            if (bounds != null) {
                if (isZero(bounds.getMin()) || isZero(bounds.getMax())) {
                    bounds = null
                }
            }

            if (bounds != null) {
                positions.add(bounds.min)
                positions.add(bounds.max)
            }

            val lineStyle = LineStyleBuilder().buildStyle()
            // A Line through the collected points is built only to get the box that contains them
            // all.
            bounds = Line(positions, lineStyle).bounds
        }

        if (bounds == null)
            return

        focusPos = bounds.center

        // The whole map view is the target area, from 0,0 to its measured size; a map that is not
        // measured yet gives 0 by 0.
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

    /**
     * Blank text only hides the panel and the manual-pay views when some pay info is on screen.
     * With text, an enabled payment gets the accent button and the sliding panel, and a disabled
     * one gets the tappable text. Tracking runs in every case.
     */
    private fun bindDriverInfo(pay2Driver: Pay2Driver?) {
        if (pay2Driver?.text.isNullOrBlank()) {
            // isPayInfoVisible looks only at whether payInfo or payButtonContainer is visible; it
            // ignores its argument.
            if (isPayInfoVisible(pay2Driver)) {
                updatePayToDriverPanel(pay2Driver, true)
                hide(binding.payPanel)
                hide(binding.payText)
            }
        } else {
            if (pay2Driver?.enabled == true) {
                binding.payButton.setButtonText(0, pay2Driver.text)
                binding.payButton.setCallbacks(
                    object : TextAccentButton.ButtonCallbacks {
                        override fun onClick(buttonId: Int) {
                            handlePay2Driver(pay2Driver)
                        }
                    }
                )
            } else {
                binding.payText.text = pay2Driver?.text
                binding.payText.setOnClickListener(object : ThrottledClickListener(1000L) {
                    override fun onViewClick(view: View?) {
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

                // Once pay info is on screen, the manual text and the panel are shown exactly when
                // the payment is not enabled.
                val isManualPayVisible = pay2Driver?.enabled != true
                setVisible(binding.payPanel, isManualPayVisible)
                setVisible(binding.payText, isManualPayVisible)
            }

            if (extraInfoShown) {
                postPayToDriver(pay2Driver)
            }
        }
        getPay2DriverTracker().trackPay2Driver(pay2Driver)
    }

    /**
     * The extra info root is used as a TextView; the LinkMovementMethod makes its links clickable.
     */
    private fun enableLinkMovement() {
        val textView: TextView = binding.extraInfo.root
        textView.movementMethod = LinkMovementMethod.getInstance()
        show(textView)
    }

    /**
     * Set by the first zoom to 17 in onMapCreated and saved with the instance state. Until then,
     * handleTrackOrder and focusOnCurrentLocation zoom again on each call.
     */
    private var wasZoomed = false

    /**
     * The meet point hint snackbar. While it is set, showMeetPointSnackbar does nothing; its
     * dismiss callback and dismissSnackbar clear it.
     */
    private var snackbar2: Snackbar? = null

    /**
     * Called after the four-second delay in onMapCreated and as the direct focus there. It uses
     * the driver's location only for a trip in progress that has one. Otherwise the rider's
     * location is used, and the !! requires it to be known. Durations are in seconds.
     */
    private fun focusMapOnLocation(duration: Float = 0f, zoom: Boolean = false) {
        if (zoom) {
            mapView?.setZoom(17.0f, duration)
        }
        mapView?.run {
            val location: Location = if (!getTripViewModel().getTrip().isInProgress()) {
                getMyLocation()!!
            } else if (getDriverLocation() != null) {
                getDriverLocation()!!
            } else {
                getMyLocation()!!
            }
            val pos = GeoUtils.toMapPos(location)
            this@TripActivity.focusPos = pos
            setFocusPos(pos, duration)
        }
    }

    /**
     * Replaces the panel container with the add-destination prompt. A tap on the panel or on No
     * marks DestAddressPanel as shown and asks for the next panel; No also declines the
     * destination. Specify only clears the prompt and opens the trip intent.
     */
    private fun showDestinationDialog() {
        binding.panelContainer.removeAllViews()

        dialogView2 = LayoutInflater.from(this).inflate(R.layout.fragment_dialog, binding.panelContainer, false) as ViewGroup?
        ViewUtils.setBackgroundColor(
            dialogView2?.findViewById<View>(R.id.main_layout),
            ThreadUtils.resolveColor(this, R.attr.BackgroundDialogPanel, 0)
        )
        dialogView2?.setOnClickListener {
            getTripViewModel().addShownPanel("DestAddressPanel")
            clearOverlay()
            getTripViewModel().updateStatusPanels(this)
        }
        val dialogText = dialogView2?.findViewById<TextView>(R.id.dialog_message)?.also { it.setText(R.string.add_destination_point_title) }
        val btnYes = dialogView2?.findViewById<Button>(R.id.btnYes)
                ?.also { it.text = getString(R.string.specify).uppercase() }
                ?.also { ViewUtils.show(it) }
                ?.also {
                    it.setOnClickListener {
                        tripAnalytics.specifyDestinationClicked()
                        clearOverlay()
                        launchTripIntent()
                    }
                }
        val btnNo = dialogView2?.findViewById<Button>(R.id.btnNo)
                ?.also { it.text = getString(R.string.no_thanks_button) }
                ?.also { ViewUtils.show(it) }
                ?.also {
                    it.setOnClickListener {
                        tripAnalytics.skipDestinationClicked()
                        getTripViewModel().declineDestination()
                        getTripViewModel().addShownPanel("DestAddressPanel")
                        clearOverlay()
                        getTripViewModel().updateStatusPanels(this)
                    }
                }

        FontManager.setRegular(dialogText, btnYes, btnNo)

        binding.panelContainer.addView(dialogView2)
        tripAnalytics.destinationPanelShown()
    }

    private fun highlightTripInfoCard() {
        highlightView(binding.tripInfoCard.root)
    }

    private fun handleShowTripInfoCard() {
        ViewUtils.show(binding.statusIconPanel.root)
    }

    private fun doNothing() {}

    /**
     * Runs 500 ms after onEventReceived and is ignored unless the activity is still alive and
     * started at that time.
     */
    private fun handleTripEvent(tripEvent: TripEvent?, data: Any?) {
        if (isActive()) {
            when (tripEvent) {
                TripEvent.EVENT_CANCEL_CONTINUE -> {
                    launchTripIntent()
                }

                TripEvent.EVENT_BANNER_CLICK -> {
                    showServicesDialog(data as? ServicesDialog, true, true)
                }

                TripEvent.EVENT_TRIP_CREATED -> {
                    waitDriverOfferAnalytics.tripCreated(getTripViewModel().getTrip().getId())
                }

                else -> {}
            }
        }
    }

    @JvmName("legalInfoViewModelOf") private fun getLegalInfoViewModel() = legalInfoViewModel

    @JvmName("waitDriverOffersViewModelOf") private fun getWaitDriverOffersViewModel() = waitDriverOffersViewModel

    /**
     * The dialog cannot be cancelled and uses id 9, so only its buttons close it. Positive leads
     * to onPositiveClick and then onDefaultClick(9), which adds wait time; negative leads to
     * onNegativeClick, which cancels the trip. While it shows, a second call neither shows it
     * again nor logs.
     */
    private fun showDriverNotFound() {
        if (!isDialogShowingFor(9)) {
            tripAnalytics.driverNotFoundShown()
            showDialogWithStrings(
                context = this@TripActivity,
                title = null,
                msg = getString(R.string.driver_not_found),
                isCancelable = false,
                positiveButtonText = getString(R.string.continue_btn),
                negativeButtonText = getString(R.string.cancel_order),
                neutralButtonText = null,
                tag = 9
            )
        }
    }

    /**
     * The cancel panel becomes invisible rather than gone, so it keeps its space while the
     * destination panel is shown.
     */
    private fun setDestAddressPanelVisibility(visible: Boolean) {
        if (visible) {
            ViewUtils.show(binding.destinationAddressPanel)
            ViewUtils.invisible(binding.cancelTripPanel)
        } else {
            ViewUtils.gone(binding.destinationAddressPanel)
            ViewUtils.show(binding.cancelTripPanel)
        }
    }

    /**
     * The second argument is not used. A pending collapse keeps the info panel gone even when
     * visible is true.
     */
    private fun setLoadingVisible(visible: Boolean, changeSheetPosition: Boolean) {
        if (visible && !collapseBottomSheet) {
            ViewUtils.show(binding.infoPanel)
        } else ViewUtils.gone(binding.infoPanel)
    }

    /**
     * Invisible rather than gone, so the icon keeps its space in the status panel.
     */
    private fun setStatusIcon(visible: Boolean, statusIconName: String? = null) {
        if (visible) {
            binding.statusIconPanel.icon.setImageResource(TariffCategory.getIconResId(this, statusIconName))
            ViewUtils.show(binding.statusIconPanel.icon)
        } else {
            ViewUtils.invisible(binding.statusIconPanel.icon)
        }
    }

    /**
     * Rebinds every trip action on each status. The agreement button shows when an agreement URL
     * exists and it is signed or the trip is running. The agreement row and the cancel panel show
     * before the trip starts, and the complete panel while it runs. Chat and call follow the
     * trip's flags.
     */
    private fun showButtons() {
        val trip = getTripViewModel().getTrip()

        binding.fab.run {
            visibility = if (!trip.getRentCarAgreementUrl().isNullOrBlank() && (trip.isRentCarAgreementSigned() || trip.isInProgress())) View.VISIBLE else View.GONE
            binding.fabRentCarAgreementTitle.visibility = if (visibility == View.VISIBLE) View.VISIBLE else View.GONE
            setImageResource(if (trip.isRentCarAgreementSigned()) R.drawable.ic_doc else R.drawable.ic_download_doc)
            setOnClickListener(CopyStatusTextClickListener(trip, this@TripActivity))
        }
        binding.rentCarAgreementRow.apply {
            ViewUtils.setVisible(this, !trip.isInProgress())
            ViewUtils.setVisible(binding.rentCarAgreementIcon, !trip.isInProgress())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    tripAnalytics.editTripClicked()
                    getTripViewModel().editTrip(null, false)
                }
            })
        }
        binding.cancelTripPanel.apply {
            ViewUtils.setVisible(this, !trip.isInProgress())
            ViewUtils.setVisible(binding.cancelTripIcon, !trip.isInProgress())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    getTripViewModel().cancelTrip(contactPickerDialog?.getSelectedPosition() ?: 0)
                }
            })
        }
        binding.openChatPanel.apply {
            ViewUtils.setVisible(binding.chatBadge, trip.isChatEnabled())
            ViewUtils.setVisible(this, trip.isChatEnabled())
            ViewUtils.setVisible(binding.chatHint, trip.isChatEnabled())
            updateBadge(trip.isChatEnabled())
            setOnClickListener(OpenChatClickListener(trip, this@TripActivity))
        }
        binding.callDriverPanel.apply {
            ViewUtils.setVisible(this, (trip.callEnabled == true))
            ViewUtils.setVisible(binding.callDriverIcon, (trip.callEnabled == true))
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    if (this@TripActivity.isFinishing) return
                    getTripViewModel().postRoutePoints(openCallDriverDialog = false, showSnackBar = false)
                }
            })
        }
        binding.completeTripPanel.apply {
            ViewUtils.setVisible(this, trip.isInProgress())
            ViewUtils.setVisible(binding.completeTripIcon, trip.isInProgress())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View?) {
                    setBottomPanelVisible(this@TripActivity, true)
                    tripAnalytics.completeTripClicked()
                    getTripViewModel().createTicketOrOpenExists()
                }
            })
        }
    }

    // Interpolates between the peek height and the full panel height by the current slide offset.
    private fun computeSheetPeekHeight(): Int {
        // Example: peek 200 px, panel 1000 px, offset 0.25 gives 200 + 800 × 0.25 = 400 px. The
        // legal text's height is added when it is visible, so panels lifted by this value stay
        // above it.
        val peekingHeight = (bottomSheetBehavior?.peekHeight ?: 0)
        val expandedHeight = binding.bottomPanel.height
        val peekHeight = peekingHeight + (expandedHeight - peekingHeight) * sheetOffset
        val legalInfoHeight = if (binding.legalInformationText.isVisible) binding.legalInformationText.measuredHeight else 0
        return peekHeight.toInt() + legalInfoHeight
    }

    private fun setOptionsPanelVisibility(visible: Boolean) {
        if (visible) {
            ViewUtils.show(binding.optionsPanel)
            ViewUtils.invisible(binding.completeTripPanel)
        } else {
            ViewUtils.gone(binding.optionsPanel)
            ViewUtils.show(binding.completeTripPanel)
        }
    }

    private fun showDoneSnackbar(message: String?, describeUrl: String?) {
        // The action opens the favourite dialog unless an "extra_options" dialog is already
        // showing. describeUrl is passed as the first argument, which fills the dialog's title
        // input.
        val snackbar = makeSnackbar(message ?: getString(R.string.Done), Snackbar.LENGTH_LONG)?.apply {
            setAction(getString(R.string.describe)) {
                if (!isFragmentShowing("extra_options")) {
                    showFavoriteOptionsDialog(describeUrl, null, null, null, null)
                }
            }.setActionTextColor(ThreadUtils.resolveColor(this@TripActivity, R.attr.SnackActionTextColor, -1))
        }
        SnackbarQueue.show(snackbar)
    }

    fun getTripViewModel(): TripViewModel = tripViewModel

    /**
     * Set on the first handleTrackOrder call, even one with a null track. From then on,
     * onLocationUpdated updates the my-location marker and the camera.
     */
    private var isDriverFound = false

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

    private val cancelPenaltyLauncher get() = cancelLauncher

    /**
     * Skips all work while finishing. For a trip that is neither finished nor cancelled, the
     * track's coordinates become lastLocation. Without coordinates the car and the status icon are
     * hidden. With them the camera moves with the track's duration and bearing. The route and the
     * driver markers are then redrawn for any non-null track.
     */
    private suspend fun handleTrackOrder(trackOrder: TrackOrder?) {
        if (isFinishing) {
            return
        }

        isDriverFound = true

        if (trackOrder != null && !getTripViewModel().trip.isFinished && !getTripViewModel().trip.isCanceled) {
            val trackedLocation = if (trackOrder.longitude != null && trackOrder.latitude != null) {
                GeoUtils.createLocation(trackOrder.latitude!!, trackOrder.longitude!!)
            } else null
            lastLocation = trackedLocation
            if (lastLocation == null) {
                carMarker?.setVisible(false)
                setStatusIcon(false, trackOrder.statusIcon)
            } else {
                // wasZoomed is not set here; onMapCreated sets it, so until then every track zooms
                // to 17 again.
                if (!wasZoomed) { mapView?.setZoom(17f, 0f) }
                animateCameraTo(
                    lastLocation!!,
                    trackOrder.getAnimationDuration(this@TripActivity),
                    trackOrder.bearing?.toFloat() ?: 0f
                )
                mapTracker?.setFollowEnabled(driverCentering && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED)
                carMarker?.setVisible(true)
                setStatusIcon(!driverCentering, trackOrder.statusIcon)
            }
        }
        mapView?.run {
            trackOrder ?: return@run
            drawRoute(this, getTripViewModel().trip.routePoints, trackOrder)
            updateDriverMarkers(this, trackOrder.driverPositions?.toMutableList(), wasZoomed)
            // With no car and no driver positions, onMapCreated runs so the camera still settles
            // on the route or on the rider.
            if (lastLocation == null && trackOrder.driverPositions.isNullOrEmpty()) {
                onMapCreated()
            }
        }

        onMapPrepared()
    }

    /**
     * applyStatus passes isVisibleChanged as whether the tooltip is hidden now. A wanted tooltip
     * that is hidden grows with the scale animator; one that is already shown is just shown. The
     * clip animator or a plain hide handle the other case. The action button is accent-coloured
     * only while the tooltip is wanted.
     */
    private fun updateSpeedUpTooltip(isVisible: Boolean, isVisibleChanged: Boolean) {
        animator?.cancel()
        // A wanted tooltip is treated as unwanted while the speed-up container is hidden.
        if (isVisible && ViewUtils.isVisible(binding.speedUpContainer)) {
            if (isVisibleChanged) {
                animator = speedUpTooltipScaleAnimator
                animator?.start()
            } else {
                ViewUtils.show(binding.cvSpeedUpTooltip)
            }

            binding.actionButton.setIconTint(ContextCompat.getColor(this, R.color.TextColorOverAccent))
            binding.actionButton.setButtonColor(ThreadUtils.resolveColor(this, R.attr.TripAccentActionButtonBackground, Color.WHITE))
        } else {
            if (isVisibleChanged) {
                animator = speedUpTooltipClipAnimator
                animator?.start()
            } else {
                ViewUtils.hide(binding.cvSpeedUpTooltip)
                binding.cvSpeedUpTooltip.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.cvSpeedUpTooltip.requestLayout()
            }

            binding.actionButton.setIconTint(ContextCompat.getColor(this, R.color.IconSecondary))
            binding.actionButton.setButtonColor(ThreadUtils.resolveColor(this, R.attr.TripActionButtonsBackground, Color.WHITE))
        }
    }

    /**
     * Penalty info opens the penalty screen, whose CANCEL_TRIP result cancels the trip. Without
     * it, the reasons dialog opens under "cancel_reasons", which dismissOpenFragments closes when
     * the status changes.
     */
    private fun showCancelTrip(cancelInfo: CancelTripPenaltyInfo?) {
        if (cancelInfo != null) {
            cancelPenaltyLauncher.launch(CancelTripPenaltyActivity.newIntent(this@TripActivity, cancelInfo))
        } else {
            val dialog = CancelContract.newInstance(getTripViewModel().trip.id, this)
            showDialogFragment(supportFragmentManager, dialog, "cancel_reasons")
        }
    }

    /**
     * While in progress, the spinner takes the place of the star. Otherwise a favourite trip asks
     * for confirmation in dialog 11, which onDefaultClick handles by removing it; a trip that is
     * not a favourite prepares one and opens the options dialog with its selected options and
     * delivery info. Tooltips need API 26.
     */
    private fun updateFavoriteButton(isFavorite: Boolean, isProgress: Boolean) {
        if (isProgress) {
            ViewUtils.show(binding.favoriteProgress)
            ViewUtils.invisible(binding.favoriteButton)
        } else {
            ViewUtils.hide(binding.favoriteProgress)
            ViewUtils.show(binding.favoriteButton)
            binding.favoriteButton.alpha = 0.9f
            binding.favoriteButton.setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    tripAnalytics.trackFavoriteClick()
                    if (isFavorite) {
                        showDialog(0, R.string.delete_ride_from_favorites, true, 0, R.string.Cancel, R.string.Ok, 11)
                    } else {
                        getTripViewModel().prepareFavorite()
                        getTripViewModel().trip.let { showFavoriteOptionsDialog(null, null, null, it.selectedOptions(), it.deliveryInfo) }
                    }
                }
            })

            if (isFavorite) {
                binding.favoriteButton.setImageResource(R.drawable.ic_star)
                val text = getString(R.string.delete_ride_from_favorites)
                binding.favoriteButton.contentDescription = text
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

    /**
     * Rebinds the sheet in a fixed order and lays it out last. When the status code changed, open
     * dialogs are closed first. updateSheetLayout animates the change from an unfinished to a
     * finished status.
     */
    private fun applyStatus(data: StatusUpdate) {
        if (data.isStatusChanged) {
            dismissOpenFragments()
        }

        getTripViewModel().updateStatusPanels(this)

        val status = data.status
        val prevStatus = data.previousStatus

        // SPEED_UP_SEARCH is left out of the chips; updateActionButtons and showServicesDialog
        // handle that service separately.
        val btnList = status.services?.filterNot {
            it.key() == "SPEED_UP_SEARCH"
        }
        bindServiceButtons(btnList)
        updateActionButtons()
        showButtons()
        bindDriverInfo(status.pay2Driver)
        // Visible when the driver phone is blank and a driver id above 0 is set. callLabel, which
        // updateStatusAndDriverPhoto passes as null, becomes the pre-filled receipt email.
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
        // The loader panel follows isFinished; isInProgress goes to a parameter that
        // setLoadingVisible does not read.
        setLoadingVisible(status.isFinished, status.isInProgress)
        showConfirmationCode(status.confirmationCode)
        setSosButtonVisible(data.isSosVisible)
        showHoldingInfo(status.holdingInfo)
        val isVisible = data.isSpeedUpVisible
        updateSpeedUpTooltip(isVisible, isVisibleChanged = !ViewUtils.isVisible(binding.cvSpeedUpTooltip))
        updateSheetLayout(
            isExpanded = false,
            isMultiOrder = data.isStatusChanged && !prevStatus.isFinished && status.isFinished,
            isFinished = status.isFinished
        )
        // A finished trip, not a cancelled one, asks for the rider's like or dislike: once, not again on each
        // later update of the trip while the panel shows or after the rider dismissed it.
        if (status.isFinished && !status.isCanceled && reviewPanelView == null && !tripViewModel.isPanelShown("ReviewPanel")) {
            showReviewPanel()
        }
    }

    private fun sendCallContact(callContact: CallContactResponse, method: CallMethodResponse) {
        // The contact is kept with the chosen method only; the dialog's button (id 4) places the call.
        memoryCache.put("CALL_CONTACT", CallContactResponse(callContact.id, callContact.name, listOf(method), callContact.description, callContact.contact))
        // Only the dialog's neutral Ok button is given. Its id 4 brings onDefaultClick back to the
        // cached contact, which holds only the chosen method.
        showDialogWithStrings(this, null, method.message, true, null, null, getString(R.string.Ok), 4)
    }

    /**
     * Exposed as inAppReviewManager; showPositiveReviewPanel starts it and onDestroy destroys it.
     */
    lateinit var imageLoader: app.startup.Initializer

    /**
     * Обрабатываем нажатие кнопок увеличения скорости (изменить стоимость поездки)
     */
    private fun updateActionButtons() {
        // While the trip runs, binding.e and binding.d are shown and the speed-up button is put in
        // loading state; otherwise all three are reset.
        val isInProgress = tripViewModel.trip.isInProgress()
        if (isInProgress) {
            ViewUtils.show(binding.e)
            ViewUtils.show(binding.d)
            binding.speedUpButton.isLoading = true
        } else {
            ViewUtils.hide(binding.e)
            ViewUtils.hide(binding.d)
            binding.speedUpButton.isLoading = false
        }
        val auction = tripViewModel.servicesDialog
        // The remote-config speed-up flag together with an editable trip wins over an auction
        // dialog. Either branch lifts a collapsed sheet to half expanded before its action.
        if (isSpeedUpEnabled() && BooleanUtils.isTrue(
                tripViewModel.trip.isEditable
            )
        ) {
            ViewUtils.show(binding.speedUpContainer)
            ViewUtils.show(binding.actionsTitle)
            binding.actionsTitle.text = getString(R.string.ChangePrice)
            binding.speedUpButton.contentDescription = getString(R.string.ChangePrice)
            binding.speedUpButton.setIconResource(R.drawable.ic_faster)
            binding.speedUpButton.setOnClickListener { v: View? ->
                if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) bottomSheetBehavior?.state =
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                tripViewModel.calculateTrip()
            }
        } else if (auction != null) {
            binding.speedUpButton.setIconResource(R.drawable.ic_faster)
            if (auction.isHighlighted) {
                binding.speedUpButton.setIconTint(
                    ContextCompat.getColor(
                        this,
                        R.color.IconLight
                    )
                )
            } else {
                binding.speedUpButton.setIconTint(ContextCompat.getColor(this, R.color.IconSecondary))
            }
            binding.speedUpButton.setButtonColor(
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
            ViewUtils.show(binding.speedUpContainer)
            ViewUtils.show(binding.actionsTitle)
            binding.speedUpButton.contentDescription = auction.getDescription(this)
            binding.speedUpButton.setOnClickListener { v: View? ->
                if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) bottomSheetBehavior?.state =
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                // binding.speedUpButton is hidden and binding.speedUpProgress shown before the request starts. Nothing in
                // this method restores them.
                ViewUtils.hideWithAnimation(binding.speedUpButton)
                ViewUtils.show(binding.speedUpProgress)
                // The reference lets the coroutine store its response where SpeedUpErrorHandler
                // reads it when the job completes, whether it succeeded or failed.
                val response = Ref.ObjectRef<SpeedUpResponse?>()
                launch { updateAuctionCoroutine(response, this@TripActivity) }.invokeOnCompletion(
                    SpeedUpErrorHandler(
                        this@TripActivity,
                        response,
                        auction
                    )
                )
            }
        } else {
            // With neither option the row is hidden and the listener dropped, so a stale auction
            // cannot be triggered.
            ViewUtils.hide(binding.speedUpContainer)
            ViewUtils.hide(binding.actionsTitle)
            binding.speedUpButton.setOnClickListener(null)
        }
    }

    private fun clearOverlay() {
        // binding.panelContainer is cleared of all its children, and only when dialogView2 is set.
        if (dialogView2 != null) {
            binding.panelContainer.removeAllViews()
            dialogView2 = null
        }
    }

    /**
     * Отображает код подтверждения
     * @param confirmationCode Код подтверждения
     */
    private fun showConfirmationCode(confirmationCode: ConfirmationCode?) {
        // Visible only for a non-blank code.
        ViewUtils.setVisible(
            binding.confirmationCode.root,
            confirmationCode?.code.isNullOrBlank() == false
        )
        // The code view shows at most 6 cells. Example: "1234" gives 4 cells, an 8-character code
        // gives 6, and a null code gives 0.
        binding.confirmationCode.pvCode.itemCount = min(confirmationCode?.code?.length ?: 0, 6)
        binding.confirmationCode.pvCode.setText(confirmationCode?.code)
        binding.confirmationCode.tvTip.text = confirmationCode?.message
    }

    /**
     * Hides the dialog while the driver-not-found dialog (id 9) is showing.
     */
    private fun checkLocationPermission() {
        if (isDialogShowingFor(9)) {
            hideDialog()
        }
    }

    private fun updateBadge(shouldShow: Boolean) {
        val speedUpCost = tripViewModel.getSpeedUpCost()
        // Shown only when the caller allows it (showButtons passes the chat flag) and the speed-up
        // cost is above 0; a cost of 0 clears the badge.
        if (shouldShow && speedUpCost > 0) {
            ThreadUtils.setBadge(
                this,
                R.drawable.badge_bottom_nav_bg,
                binding.F,
                speedUpCost.toString()
            ) { it }
        } else {
            ThreadUtils.clearBadge(binding.F)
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
        if (mapView == null) return

        // The car is snapped to the route only while its marker is on screen. The nearest route
        // point is used if its index is below the view model's point limit; otherwise the car
        // moves straight to toPosition. Either way the camera then follows without animation.
        if (carMarker != null && GeoUtils.isVisible(carMarker!!.geometry.centerPos)) {
            val order = tripViewModel.getTrackOrder()
            if (order != null && getStatusText(tripViewModel.trip, order).isNotBlank()) {
                val coordinates = ThreadUtils.getRoutePoints(getStatusText(tripViewModel.trip, order))
                val ret = GeoUtils.findNearest(toPosition, coordinates)
                if (ret != null && ret.second != null && ret.second!! < tripViewModel.getMaxPointsCount()) {
                    val position = ret.first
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
                    focusOnCurrentLocation(false)
                    return
                }
            }

            lastLocation = toPosition
            updateCarMarker(mapView!!, toPosition, duration, toBearing)
            focusOnCurrentLocation(false)

        } else {
            val order = tripViewModel.getTrackOrder()
            if (order != null) {
                // The tracker is created once, when map, car and track are all available, and is
                // reused afterwards.
                if (mapView != null && carMarker != null && this.mapTracker == null) {
                    mapTracker = MapTracker(mapView!!, carMarker!!, tripViewModel.getMaxPointsCount())
                }
                val tracker = mapTracker
                if (tracker != null) {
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
                // A non-null result from the tracker means it drives the car along the route, so
                // nothing more is done here. Otherwise any running tracker is stopped and the car
                // is moved directly. The camera follows only with driver centering.
                if (tracker2?.update(
                        toPosition,
                        getStatusText(tripViewModel.trip, order),
                        order.hasRotation()
                    ) != null
                ) {
                    return
                }
            }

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
        // Only acts once the init job is done. It resets the alpha of each child of binding.b to
        // 1, lets the sheet be dragged again, rebuilds the views and, when started, repeats the
        // start-up work of processOnStart.
        if (tripViewModel.getInitJob()?.isCompleted == true) {
            val content = binding.b
            if (content is ViewGroup) {
                for (i in 0 until content.childCount) {
                    val toResetOpacity = content.getChildAt(i)
                    toResetOpacity.alpha = 1F
                }
            }

            bottomSheetBehavior?.isDraggable = true
            initViews()

            if (isStarted()) {
                this.processOnStart()
            }
        }
    }

    /**
     * Non-null while the like or dislike panel shows. applyStatus checks it so that later updates
     * do not inflate the panel again.
     */
    private var reviewPanelView: ViewGroup? = null

    /**
     * The positive-review panel. While it is set, showReviewPanel does nothing.
     */
    private var infoPanel: ViewGroup? = null

    /**
     * The panels share panelContainer, so each remove empties the whole container and then lets
     * the view model pick the next panel through updateStatusPanels.
     */
    private fun removeDriverPanel() {
        if (dialogView != null) {
            binding.panelContainer.removeAllViews()
            dialogView = null
            getTripViewModel().updateStatusPanels(this)
        }
    }

    private fun removeRatingPanel() {
        if (reviewPanelView != null) {
            binding.panelContainer.removeAllViews()
            reviewPanelView = null
            getTripViewModel().updateStatusPanels(this)
        }
    }

    private fun removeVehiclePanel() {
        if (infoPanel != null) {
            binding.panelContainer.removeAllViews()
            infoPanel = null
            getTripViewModel().updateStatusPanels(this)
        }
    }

    private fun hideStatusPanel(activity: TripActivity) {
        ViewUtils.hide(activity.binding.statusPanel)
    }

    private fun setInfoText(text: String?) {
        if (text != null) {
            // The text is parsed as HTML; only null hides the view, an empty string still shows
            // it.
            binding.tvInfo.setText(StringExtension.fromHtml(text))
            ViewUtils.show(binding.tvInfo)
        } else {
            ViewUtils.hide(binding.tvInfo)
        }
    }

    /**
     * 64 dp of bottom padding keeps content clear of the buttons while the trip is active or the
     * bottom buttons are visible; otherwise the padding is 0.
     */
    private fun updateContentPadding() {
        val trip = getTripViewModel().getTrip()
        if (trip.isActive || ViewUtils.isVisible(binding.bottomButtons)) {
            binding.tripContent.setPadding(
                binding.tripContent.getPaddingLeft(),
                binding.tripContent.getPaddingTop(),
                binding.tripContent.getPaddingRight(), DimensionUtils.dpToPx(this, 64)
            )
        } else {
            binding.tripContent.setPadding(
                binding.tripContent.getPaddingLeft(),
                binding.tripContent.getPaddingTop(),
                binding.tripContent.getPaddingRight(), DimensionUtils.dpToPx(this, 0)
            )
        }
    }

    /**
     * Only an active trip's status panel slides down by its own height and fades over 150 ms, then
     * hides.
     */
    private fun animateHideStatusPanel() {
        if (getTripViewModel().getTrip().isActive) {
            binding.statusPanel.animate()
                ?.translationY(binding.statusPanel.getHeight().toFloat())
                ?.alpha(0.0f)
                ?.setDuration(150)
                ?.withEndAction { hideStatusPanel(this) }
                ?.start()
        }
    }

    private fun onDriverPhotoClick(activity: TripActivity, view: View) {
        getTripViewModel().openDriverPhoto()
    }

    /**
     * A null bitmap hides the photo. A tap asks the view model to open the photo, which reaches
     * ViewPhotoActivity through the viewPhoto observer.
     */
    private fun setDriverPhoto(bitmap: Bitmap?) {
        if (bitmap != null) {
            binding.ivDriverPhoto.setImageBitmap(bitmap)
            ViewUtils.show(binding.driverPhotoContainer)

            binding.driverPhotoContainer.setOnClickListener { view ->
                onDriverPhotoClick(
                    this@TripActivity,
                    view
                )
            }
        } else {
            ViewUtils.hide(binding.driverPhotoContainer)
        }
    }

    /** A picture arrived in the cache: the driver's photo, once held, is read again. */
    override fun onInputCleared() {
        val url = lastStatus?.driverPhoto?.url
        if (pictureCache.contains(url)) setDriverPhoto(pictureCache.getPicture(url, PictureType.TEMP))
    }

    /**
     * Every non-null offer is logged as shown, including repeats of the same offer.
     */
    private fun updateOffer(offer: WaitDriverOffer?) {
        if (offer == null) {
            ViewUtils.hide(binding.waitDriverOffer.root)
        } else {
            waitDriverOfferAnalytics.trackOfferShown(getTripViewModel().getTrip().id)

            binding.waitDriverOffer.tvOfferTitle.setText(offer.title)
            binding.waitDriverOffer.tvOfferDescription.setText(offer.description)
            ViewUtils.show(binding.waitDriverOffer.root)
        }
    }

    /**
     * The visible status includes the plate's picture from the cache; the spoken one is built
     * without a picture. The secondary text appears only when secondaryStatus is non-blank. The
     * status code stands in as title, so announcements come only on a code change.
     */
    private fun updateStatus(newTrip: Status) {

        val plate = newTrip.plate
        val string1 = newTrip.getStatus(
            this,
            pictureCache.getPicture(
                plate?.number ?: "",
                PictureType.PRIMARY
            )
        )

        val string2: String?
        val details = newTrip.secondaryStatus
        string2 = if (!details.isNullOrBlank()) {
            newTrip.secondaryStatusText
        } else {
            null
        }

        val statusMessage = newTrip.getStatus(this, null).toString()
        showStatusMessage(newTrip.statusCode, string2, string1, statusMessage)

        setBlinking(newTrip.statusCode.equals("ENTERED"))

        val driver = newTrip.driverPhoto
        if (driver != null) {
            val photo = driver.url
            if (!photo.isNullOrBlank()) {
                setDriverPhoto(pictureCache.getPicture(driver.url, PictureType.TEMP))
            }
        } else {
            // Without driver photo data, binding.r is hidden and the previous photo stays as it
            // was.
            hideOrderBanner()
        }

        setInfoText(newTrip.infoMessage)
    }

    private fun dismissSnackbar() {
        snackbar2?.let {
            SnackbarQueue.dismiss(it)
            snackbar2 = null
        }
    }

    /**
     * applyStatus passes the status header, details, comment, delivery description and the
     * details-expanded flag into these five parameters in that order. The container shows when any
     * text is non-blank. Each absent row is hidden and cleared, so no stale text stays behind.
     */
    private fun updateDetails(
        commentSender: String?,
        commentCourier: String?,
        dicPriceComments: String?,
        shoppingGoods: String?,
        isBoxPrice: Boolean
    ) {
        val hasPriceComments = !dicPriceComments.isNullOrBlank()
        val hasShoppingGoods = !shoppingGoods.isNullOrBlank()
        val hasCommentSender = !commentSender.isNullOrBlank()
        val hasCommentCourier = !commentCourier.isNullOrBlank()

        if (hasPriceComments || hasShoppingGoods || hasCommentSender || hasCommentCourier) {
            ViewUtils.show(binding.detailsContainer)
        } else {
            ViewUtils.hide(binding.detailsContainer)
        }

        if (hasPriceComments) {
            ViewUtils.show(binding.ivPriceComments)
            ViewUtils.show(binding.tvPriceComments)
            binding.tvPriceComments.setText(StringExtension.fromHtml(dicPriceComments ?: ""))
        } else {
            ViewUtils.hide(binding.ivPriceComments)
            ViewUtils.hide(binding.tvPriceComments)
            binding.tvPriceComments.setText("")
        }

        if (hasShoppingGoods) {
            ViewUtils.show(binding.ivShoppingGoods)
            ViewUtils.show(binding.tvShoppingGoods)
            // With isBoxPrice false, which updateStatusAndDriverPhoto always passes, the shopping
            // icon is used.
            binding.ivShoppingGoods.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (isBoxPrice) R.drawable.ic_box else R.drawable.ic_shopping
                )
            )
            binding.tvShoppingGoods.setText(shoppingGoods)
        } else {
            ViewUtils.hide(binding.ivShoppingGoods)
            ViewUtils.hide(binding.tvShoppingGoods)
            binding.tvShoppingGoods.setText("")
        }

        if (hasCommentSender) {
            ViewUtils.show(binding.ivCommentSender)
            ViewUtils.show(binding.tvCommentSender)
            // Strip <font> tags before rendering the HTML
            binding.tvCommentSender.setText(
                StringExtension.fromHtml(
                    commentSender?.replace("<font[^>]*>".toRegex(), "")
                        ?.replace("</font>", "") ?: ""
                )
            )
        } else {
            ViewUtils.hide(binding.ivCommentSender)
            ViewUtils.hide(binding.tvCommentSender)
            binding.tvCommentSender.setText("")
        }

        if (hasCommentCourier) {
            ViewUtils.show(binding.ivCommentCourier)
            ViewUtils.show(binding.tvCommentCourier)
            binding.tvCommentCourier.setText(
                StringExtension.fromHtml(
                    (commentCourier ?: "").replace("<font[^>]*>".toRegex(), "")
                        .replace("</font>", "")
                )
            )
            // Only the second comment row gets clickable links.
            binding.tvCommentCourier.setMovementMethod(ErrorLinkMovementMethod.getInstance())
        } else {
            ViewUtils.hide(binding.ivCommentCourier)
            ViewUtils.hide(binding.tvCommentCourier)
            binding.tvCommentCourier.setText("")
        }
    }

    /**
     * Logs the request even when the activity is finishing. The dialog validates the address as
     * non-empty and a valid email, and blank values are skipped again before the receipt is sent.
     * showAllowingStateLoss lets it appear after state has been saved.
     */
    private fun showEmailReceiptDialog(currentEmail: String?) {
        tripAnalytics.trackEmailReceiptRequest()
        if (!isFinishing) {
            val dialog = BottomSheetInputDialog.newInstance(
                getString(R.string.email_for_receipt),
                currentEmail,
                null,
                validators = listOf("notEmpty", "validEmail"),
                singleLine = true,
                positiveText = getString(R.string.send),
                listener = object : BottomSheetInputDialog.Callbacks {
                    override fun onConfirmed(value: String) {
                        if (!value.isBlank()) {
                            getTripViewModel().sendReceipt(value)
                        }
                    }
                })
            dialog.showAllowingStateLoss(supportFragmentManager, BaseActivity2.dialogTag())
        }
    }

    private fun showFavoriteOptionsDialog(
        text: String?,
        dicPriceComments: String?,
        shoppingGoods: String?,
        selectedOptionsList: List<Option>?,
        deliveryInfo: DeliveryInfo?
    ) {
        // The listener is built before the header is inflated, so the field is a var that the
        // listener reads only when the rider confirms; an empty input becomes an empty name.
        var etInput: EditText? = null
        // Example: no selected options and both texts empty means no options, so the divider is
        // hidden, the list is empty and the button reads "send" instead of "add to favourites".
        val hasOptions =
            !selectedOptionsList.isNullOrEmpty() || !(dicPriceComments.isNullOrEmpty() && shoppingGoods.isNullOrEmpty())
        val dialog = ServiceOptionsDialog.newInstance(
            getString(R.string.CreateFavorite),
            deliveryInfo,
            if (hasOptions) ArrayList(selectedOptionsList ?: ArrayList()) else ArrayList(),
            dicPriceComments,
            shoppingGoods,
            getString(if (hasOptions) R.string.AddToFavorites else R.string.send),
            object : ServiceOptionsDialog.ResultListener {
                override fun onOptionsSelected(
                    selectedOptionsList: ArrayList<Option>,
                    dicPriceComments: String?,
                    shoppingGoods: String?,
                    deliveryInfo: DeliveryInfo?
                ) {
                    getTripViewModel().createFavorite(
                        etInput?.text?.toString() ?: "",
                        selectedOptionsList,
                        deliveryInfo
                    )
                }

                override fun onDismiss() {
                }
            })

        val header =
            View.inflate(this, R.layout.view_bottom_options_input_header, null)

        if (!hasOptions) {
            ViewUtils.hide(header.findViewById(R.id.vDivider))
        }

        val tilInput = header.findViewById<TextInputLayout>(R.id.tilInput)
        etInput = header.findViewById<EditText>(R.id.etInput)
        FontManager.applyFontsToViews(tilInput, etInput)
        tilInput?.setHint(R.string.TitleRide)
        etInput?.setText(text)

        dialog.setHeaderView(header)
        dialog.showAllowingStateLoss(supportFragmentManager, "extra_options")
    }

    /**
     * The contacts list adapter built in initViews. The auction offers observer passes it each new
     * offer list.
     */
    private var adapter: ContactPickerDialog? = null

    private var notifyDrag = false

    /**
     * One panel at a time: while dialogView is set, calls return at once. It is inflated straight
     * into dialogContainer. Yes hides it and opens the profile. Showing it logs onCallDriver and
     * Yes logs onOrderRated.
     */
    private fun showDialog(message: String) {
        if (this.dialogView != null) return
        this.binding.dialogContainer.removeAllViews()
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.fragment_dialog, binding.dialogContainer, true) as ViewGroup?

        this.dialogView = dialogView
        ViewUtils.setRoundedDrawable(
            dialogView?.findViewById(R.id.main_layout),
            ThreadUtils.resolveColor(this, R.attr.BackgroundDialogPanel, 0)
        )
        val messageView = dialogView?.findViewById<TextView>(R.id.dialog_message)
        messageView?.text = message
        val btnYes = dialogView?.findViewById<Button>(R.id.btnYes)?.apply {
            text = getString(R.string.specify).uppercase(Locale.ROOT)
            ViewUtils.show(this)
            setOnClickListener {
                tripAnalytics.onOrderRated()
                hideDialog()
                startActivity(IntentHelper.createIntent(this@TripActivity, ProfileActivity::class.java))
            }
        }
        FontManager.setRegular(messageView, btnYes)
        tripAnalytics.onCallDriver()
    }

    /**
     * Moves the trip info panel back to its place and hides it, and slides the zoom controls down
     * by their height while fading them, both over 150 ms.
     */
    private fun animatePanels2() {
        binding.tripInfoPanel.root.animate()
            ?.translationY(0f)
            ?.setDuration(150)
            ?.withEndAction {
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

    /**
     * Does nothing unless the waiting panel is present. Otherwise it empties its container, logs
     * the dismiss and asks for the next status panel.
     */
    private fun clearMapOverlay() {
        if (bottomPanelView != null) {
            binding.waitingPanelContainer.removeAllViews()
            bottomPanelView = null
            tripAnalytics.onDialogDismiss()
            tripViewModel.updateStatusPanels(this)
        }
    }

    /**
     * Only for an active trip: the location button is made visible, then slides back into place
     * and fades in over 150 ms.
     */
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

    /**
     * Returns false so the map still receives the touch; only the down event sets notifyDrag,
     * inside a coroutine.
     */
    private fun onMapTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            launch {
                notifyDrag = true
            }
        }
        return false
    }

    /**
     * Hidden for a blank text, after the rider closed it in this session (memoryCache flag), or
     * once prefs count two closes. Example: count 1, close, count 2, and it no longer appears on
     * later launches either.
     */
    private fun showHoldingInfo(state: String?) {
        val acceptInformation =
            memoryCache.get("HoldingInformation") as? Boolean
        if (state.isNullOrBlank()
            || acceptInformation == true
            || prefs.getHoldingInfoCount() >= 2
        ) {
            ViewUtils.gone(binding.holdingInfo.root)
            return
        }
        ViewUtils.show(binding.holdingInfo.root)
        binding.holdingInfo.holdingText.text = StringExtension.fromHtml(state)
        binding.holdingInfo.holdingText.movementMethod = ErrorLinkMovementMethod.getInstance()
        binding.holdingInfo.rightIcon.setOnClickListener {
            val statusCount = prefs.getHoldingInfoCount()
            prefs.setHoldingInfoCount(statusCount + 1)
            memoryCache.put("HoldingInformation", true)
            ViewUtils.gone(binding.holdingInfo.root)
        }
    }

    /**
     * While the button is held, the map keeps zooming. Up or cancel stops it and recomputes which
     * zoom buttons are enabled. Both branches return true so the button receives the release.
     */
    private fun onZoomInTouch(view: MapView, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startZoomAnimation(view, true)
                tripAnalytics.onZoomIn(this@TripActivity.javaClass.simpleName)
                binding.zoomControls.zoomIn.isPressed = true
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopZoomAnimation(view)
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
                startZoomAnimation(view, false)
                tripAnalytics.onZoomOut(this@TripActivity.javaClass.simpleName)
                binding.zoomControls.zoomOut.isPressed = true
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopZoomAnimation(view)
                binding.zoomControls.zoomOut.isPressed = false
                updateZoomButtons(view, binding.zoomControls.zoomIn, binding.zoomControls.zoomOut)
                return true
            }
            else -> return false
        }
    }

    /**
     * Ignored until the map is ready. It stops following the driver and moves the camera to the
     * rider over 0.3 s; with no known location only following is stopped.
     */
    private fun onMyLocationClick(view: MapView) {
        if (mapReady) {
            notifyDrag = false
            mapTracker?.setFollowEnabled(false)
            locationCenter.getLastLocation()?.let { location ->
                focusPos = GeoUtils.toMapPos(location)
                view.setFocusPos(focusPos, 0.3f)
            }
        }
    }

    /**
     * Only one hint at a time. The action picks the last point that needs a meet point and either
     * has no route point or has a blank meet point name. Example: required points 0 and 2, point 0
     * named and point 2 missing gives 2. A failure is logged and no hint appears.
     */
    private fun showMeetPointSnackbar(routePoints: List<RoutePointResponse>, routeMeta: RouteMeta?) {
        if (this.snackbar2 != null) {
            return
        }

        runCatching {
            val snackbar = makeSnackbar(getString(R.string.meet_point_hint), Snackbar.LENGTH_LONG)?.apply {
                setAction(getString(R.string.specify)) { view ->
                    if (!isDialogShown(BaseActivity2.getDialogTag())) {
                        var pointIndex = 0
                        routeMeta?.points?.forEachIndexed { index, point ->
                            if (point.meetPoint?.isRequired == true) {
                                if (routePoints.getOrNull(index) != null) {
                                    if (routePoints.getOrNull(index)?.meetPointName.isNullOrBlank()) {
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
                                routePoints.getOrNull(pointIndex),
                                meetHint = "",
                                canInputMeetPoint = routeMeta?.points?.getOrNull(pointIndex)?.meetPoint?.isEditable != false
                            ),
                            BaseActivity2.getDialogTag()
                        )
                    }
                }.setActionTextColor(ThreadUtils.resolveColor(this@TripActivity, R.attr.SnackActionTextColor, Color.WHITE))
            }
            SnackbarQueue.enqueue(snackbar?.apply {
                addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                        // Every dismissal clears the reference, so a later hint can be shown.
                        snackbar2 = null
                    }
                })
            })
            this.snackbar2 = snackbar
        }.onFailure { error ->
            Timber.tag(BaseActivity2.getLogTag()).e(error)
        }
    }

    /**
     * Several payments show the list and the comment. A single payment shows its title and the
     * comment. An empty or null list hides all of them. The payments block is then capped at half
     * the row.
     */
    private fun bindPayments(list: List<OrderPayment>?) {
        if (list != null && list.size > 1) {
            binding.commentText.text = getTripViewModel().getTrip().comment
            if (getTripViewModel().getTrip().comment.isNullOrBlank()) {
                hide(binding.commentText)
                hide(binding.commentLabel)
            } else {
                show(binding.commentText)
                show(binding.commentLabel)
            }
            hide(binding.paymentText)
            show(binding.paymentsList)

            if (mapController == null) {
                mapController = OrderPaymentsAdapter(list)
                // The list never scrolls on its own, so all its rows show and the sheet scrolls
                // them.
                binding.paymentsList.layoutManager = object : LinearLayoutManager(this) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                binding.paymentsList.adapter = mapController
            } else {
                mapController?.setPoints(list)
            }
        } else {
            hide(binding.commentText)
            hide(binding.commentLabel)
            hide(binding.paymentsList)

            if (BooleanUtils.isTrue(list?.isNotEmpty())) {
                binding.commentText.text = getTripViewModel().getTrip().comment
                if (getTripViewModel().getTrip().comment.isNullOrBlank()) {
                    hide(binding.commentText)
                } else {
                    show(binding.commentText)
                }

                if (list == null || list.isEmpty()) {
                    binding.paymentText.text = null
                } else {
                    val it = list[0]
                    binding.paymentText.text = it.title
                }
                show(binding.paymentText)
            }
        }

        binding.paymentsContainer.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        )
        val availableWidth = binding.paymentsRow.measuredWidth
        if (availableWidth > 0) {
            // The payments block takes at most half of the row
            val halfWidth = availableWidth / 2

            // Example: a 1000 px row gives 500 px; a 620 px block is capped to 500, while a 400 px
            // block keeps wrap_content.
            if (binding.paymentsContainer.measuredWidth > halfWidth) {
                binding.paymentsContainer.layoutParams.width = halfWidth
            } else {
                binding.paymentsContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            binding.paymentsContainer.requestLayout()
        }
    }

    /**
     * Hides the content by zeroing each child's alpha and shows a progress bar that cannot be
     * dismissed. resetOrder hides the bar and restoreViews makes content visible again.
     */
    private fun showLoader() {
        (binding.contentContainer as? ViewGroup)?.let { container ->
            for (i in 0 until container.childCount) {
                container.getChildAt(i).alpha = 0f
            }
        }
        binding.loader.progressBar.setCancelable(false)
        binding.loader.progressBar.show(this)
    }

    /**
     * Despite its name, the button opens the email receipt dialog with email filled in. When
     * hidden, the listener is dropped as well.
     */
    private fun bindCallButton(visible: Boolean, email: String?) {
        if (visible) {
            show(binding.callContainer)
            binding.callButton.setOnClickListener(object : ThrottledClickListener(1000) {
                override fun onViewClick(v: View?) {
                    showEmailReceiptDialog(email)
                }
            })
        } else {
            hide(binding.callContainer)
            binding.callButton.setOnClickListener(null)
        }
    }

    /**
     * The title is Repeat or Back route, depending on repeat. The chosen options come back into
     * returnResult, now non-null, so the screen finishes with the result.
     */
    private fun showOptionsDialog(repeat: Boolean, primaryText: String?, secondaryText: String?,
                                  list: List<Option>?, options: DeliveryInfo?) {
        ServiceOptionsDialog.createDialog(
                if (repeat) getString(R.string.Repeat) else getString(R.string.BackRoute),
                options,
                list?.let { ArrayList(it) } ?: ArrayList(),
                primaryText, secondaryText, getString(R.string.next),
                object : ServiceOptionsDialog.Listener {
                    override fun onOptionsSelected(options: ArrayList<Option>, primaryText: String?, secondaryText: String?,
                                                   additionalOptions: DeliveryInfo?) {
                        returnResult(repeat, options, primaryText, secondaryText, additionalOptions)
                    }

                    override fun onDismiss() {}
                }).show(this.supportFragmentManager, "extra_options")
    }

    /**
     * Skipped while the positive-review panel is set. Otherwise the container's content is
     * replaced by the like/dislike panel: a tap on the panel dismisses it, and each button sends
     * its review through LikeClickListener.
     */
    private fun showReviewPanel() {
        if (infoPanel == null) {
            binding.panelContainer.removeAllViews()
            tripAnalytics.logReviewPanelShown()
            reviewPanelView = LayoutInflater.from(this).inflate(R.layout.fragment_review_panel, binding.panelContainer, true) as ViewGroup?
            setViewBackgroundColor(
                    reviewPanelView?.findViewById<View>(R.id.review_panel),
                    ThreadUtils.getThemeColor(this, R.attr.BackgroundDialogPanel, 0)
            )
            reviewPanelView?.setOnClickListener { onReviewPanelDismissed(this, it) }
            FontManager.setRegular(reviewPanelView?.findViewById<TextView>(R.id.review_label))

            reviewPanelView?.findViewById<ImageView>(R.id.positive_button)?.setOnClickListener(LikeClickListener(true))
            reviewPanelView?.findViewById<ImageView>(R.id.negative_button)?.setOnClickListener(LikeClickListener(false))
        }
    }

    /**
     * The result depends only on the two views' current visibility, not on the argument.
     */
    private fun isPayInfoVisible(pay2Driver: Pay2Driver?): Boolean {
        return binding.payInfo.isVisible || binding.payButtonContainer.isVisible
    }

    /**
     * Replaces the panel with a thank-you text and hides its buttons. The in-app review flow
     * starts only when it is available, with empty callbacks. A tap on the panel removes it.
     */
    private fun showPositiveReviewPanel() {
        binding.panelContainer.removeAllViews()
        infoPanel = LayoutInflater.from(this)
                .inflate(R.layout.fragment_positive_review, binding.panelContainer, true) as ViewGroup?
        setViewBackgroundColor(
                infoPanel?.findViewById<View>(R.id.root_layout),
                ThreadUtils.getThemeColor(this, R.attr.BackgroundDialogPanel, 0)
        )
        infoPanel?.setOnClickListener { onPositiveReviewClick(this, it) }

        val reviewText = infoPanel?.findViewById<TextView>(R.id.review_text)
        val llButtons = infoPanel?.findViewById<ViewGroup>(R.id.llButtons)
        reviewText?.setText(R.string.thank_you_for_your_positive_review)
        hide(llButtons)

        launch {
            if (inAppReviewManager.checkAvailability()) {
                inAppReviewManager.initialize(this@TripActivity, {}, { _, _ -> })
            }
        }
    }

    private fun showWebViewLoading(show: Boolean) {
        if (show) {
            showLoading(getString(R.string.webview_loading))
        } else {
            hideLoading()
        }
    }

    // Whether the camera has already been moved to the route
    private var isRouteVisible: Boolean = false

    /**
     * Zooms to 17 until onMapCreated has set wasZoomed, then centres on the driver's last location
     * when there is one; animated moves take 0.3 s.
     */
    private fun focusOnCurrentLocation(animate: Boolean) {
        if (!wasZoomed) {
            val map = mapView
            if (map != null) {
                zoomLevel = 17.0
                map.setZoom(17f, 0f)
            }
        }
        if (lastLocation != null) {
            val map = mapView
            if (map != null) {
                focusPos = GeoUtils.toMapPos(lastLocation!!)
                map.setFocusPos(focusPos, if (animate) 0.3f else 0f)
            }
        }
    }

    /**
     * Rebuilds the list for every status. The first point gets the from-colour and the others the
     * to-colour. Index 0, or every point under a delivery tariff, shows the from-comment. Delivery
     * tariffs also show the contact of the sender for index 0 and of the receiver otherwise.
     */
    private fun fillRoutePoints(points: List<RoutePointResponse?>) {
        binding.routePointsContainer.removeAllViews()
        binding.routePanel.measure(0, 0)
        // A positive layout width that is smaller than the measured width wins; otherwise the
        // measured width is used.
        val width =
            if (binding.routePanel.layoutParams.width > 0 && binding.routePanel.layoutParams.width < binding.routePanel.measuredWidth) binding.routePanel.layoutParams.width else binding.routePanel.measuredWidth
        val routeContainerHeight = binding.routePanel.measuredHeight
        var currentHeight = 0
        points.forEachIndexed { index, routePointResponse ->
            val childView = View.inflate(this@TripActivity, R.layout.simple_route_point_layout, null)
            val title = childView.findViewById<TextView>(R.id.point_text)
            title.text =
                routePointResponse?.getTitle(authPresenter.account.getCity()?.id)
            FontManager.setMedium(title)

            val imageView = childView.findViewById<View>(R.id.point_icon) as ImageView
            val colorRes = if (index == 0) R.color.IconFromPoint else R.color.IconToPoint
            imageView.setColorFilter(ContextCompat.getColor(this, colorRes))
            //block to find and fill in route point comment if available
            val comment = childView.findViewById<TextView>(R.id.point_comment)
            val isPlainTariff = tripViewModel.tariff?.isDelivery() ?: false
            val isFrom = index == 0 || isPlainTariff
            val pointComment = routePointResponse?.getComment(isFrom)
            if (!pointComment.isNullOrBlank()) {
                comment.text = routePointResponse?.getComment(isFrom)
                ViewUtils.visible(comment)
                FontManager.setRegular(comment)
            } else {
                ViewUtils.gone(comment)
            }

            if (isPlainTariff) with(childView.findViewById<TextView>(R.id.delivery_info)) {
                val contactInfo = tripViewModel.getContactInfo(index == 0)
                if (contactInfo != null) {
                    ViewUtils.visible(this)
                    text = contactInfo
                } else ViewUtils.gone(this)
            }

            // Only rows that start within the panel's height get the extra padding. Example: panel
            // 300 px and rows of 120 px: the row starts are 0, 120 and 240, so three rows are
            // padded and the fourth, at 360, is not.
            if (currentHeight <= routeContainerHeight) {
                childView.measure(0, 0)
                currentHeight += childView.measuredHeight
                // Extend the end padding by the measured route panel width
                ViewCompat.setPaddingRelative(
                    childView,
                    ViewCompat.getPaddingStart(childView),
                    childView.paddingTop,
                    ViewCompat.getPaddingEnd(childView) + width,
                    childView.paddingBottom
                )
                childView.layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT
                )
            }
            binding.routePointsContainer.addView(childView)
        }
    }

    private fun showDoubleMessage(response: SuccessDoubleMessageResponse, silent: Boolean) {
        // SnackbarActions decides from the response and the silent flag what follows the snackbar.
        showSnackbar(response.getMessage(), Snackbar.LENGTH_LONG)?.addCallback(SnackbarActions(response, silent, this))
    }

    /**
     * A highlighted service gets the accent background with no stroke and accent text; any other
     * gets the service background and a 1 dp stroke. A tap goes to onServiceChipClick.
     */
    private fun bindServiceChip(chip: TypefacedChip, dialog: ServicesDialog) {
        val text = dialog.getTitle(this)
        chip.text = text
        chip.contentDescription = text
        if (dialog.isHighlighted()) {
            chip.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.Accent))
            chip.chipStrokeWidth = DimensionUtils.dpToPx(this, 0).toFloat()
            chip.setTextColor(ContextCompat.getColor(this, R.color.TextColorOverAccent))
        } else {
            chip.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.ServiceButtonBackground))
            chip.chipStrokeWidth = DimensionUtils.dpToPx(this, 1).toFloat()
        }
        ViewUtils.visible(chip)
        chip.setOnClickListener { onServiceChipClick(this@TripActivity, dialog, it) }
    }

    /**
     * Closes the cancel reasons and services dialogs when the status changes. An OptionsDialog
     * with a dismiss message shows it first, so the rider learns why the dialog went away.
     */
    private fun dismissOpenFragments() {
        if (isFragmentShowing("cancel_reasons"))
            hideDialogByTag("cancel_reasons")
        if (isFragmentShowing("extra_options")) {
            (supportFragmentManager.findFragmentByTag("extra_options") as? OptionsDialog)
                ?.takeIf { !it.dismissMessage.isNullOrBlank() }
                ?.let { showMessage(it.dismissMessage) }
            hideDialogByTag("extra_options")
        }

    }

    /**
     * Opens the method's URI when it is non-blank, logging it as a driver call; a URI that cannot
     * be opened shows the error snackbar (-1 is Snackbar.LENGTH_SHORT). Without a URI nothing
     * happens and null is returned.
     */
    private fun showCallError(response: CallMethodResponse) =
        response.uri?.takeIf { it.isNotBlank() }?.let {
            tripAnalytics.onCallDriver()
            if (!EventTracker.openUrl(this, response.uri, false)) {
                showSnackbar(getString(R.string.ProgramErrorMsg), -1)
            }
        }

    override fun onTicketTypeSelected(type: KeyValue) {
        tripViewModel.onTicketTypeSelected(type)
    }

    /**
     * The first service with a blank title gets no chip and opens its dialog at once. A second
     * chip is bound only when there are at least two services; otherwise it is hidden and loses
     * its listener.
     */
    private fun bindServiceButtons(services: List<ServicesDialog>?) {
        (services?.takeIf(List<ServicesDialog>::isNotEmpty)?.first()).let { service ->
            if (service == null) {
                ViewUtils.gone(binding.servicesButton1)
                binding.servicesButton1.setOnClickListener(null)
            } else if (service.getTitle(this).isNullOrBlank()) {
                ViewUtils.gone(binding.servicesButton1)
                binding.servicesButton1.setOnClickListener(null)
                showServicesDialog(service, extraInfoShown = false, fromPaymentFragment = true)
            } else bindServiceChip(binding.servicesButton1, service)
        }
        services?.takeIf { it.size > 1 }?.let { bindServiceChip(binding.servicesButton2, it[1]) }
            ?: run {
                ViewUtils.gone(binding.servicesButton2)
                binding.servicesButton2.setOnClickListener(null)
            }
    }

    override fun onMeetPointSelected(point: Int, meetPoint: String, title: String?, hint: String?) {
        tripViewModel.setMeetPoint(point, meetPoint)
    }

    /**
     * The positive and negative callbacks both only log and close. onNeutral is the callback that
     * applies the chosen options.
     */
    override fun onPositive(instance: OptionsDialog, which: Int) {
        tripAnalytics.onServicesDialogShown(this, servicesDialog)
        servicesDialog = null
        instance.dismiss()
    }

    override fun onNeutral(instance: OptionsDialog, which: Int) {
        tripAnalytics.onServicesOrdered(
            this, servicesDialog,
            tripViewModel.trip.selectedOptions(), instance.getOptions()
        )
        servicesDialog = null
        // The trip's options are merged with the ones chosen in the dialog; a null merge result
        // sends an empty list.
        val options = OptionUtils.mergeOptions(
            tripViewModel.trip.selectedOptions(),
            instance.getOptions()
        )
        tripViewModel.setServices(options ?: emptyList())
        instance.dismiss()
    }

    /**
     * The first call zooms to 17. The first time a start or end is known, the camera frames driver
     * markers and route when both ends exist and route focus is allowed, then after 4 s zooms onto
     * the driver or rider over 1 s. Otherwise it focuses there at once.
     */
    override fun onMapCreated() {
        super.onMapCreated()
        if (!wasZoomed) {
            wasZoomed = true
            zoomLevel = 17.0
            mapView?.setZoom(zoomLevel.toFloat(), 0f)
        }
        if (!isRouteVisible && (startLocation != null || endLocation != null)) {
            isRouteVisible = true
            if (!BooleanUtils.isTrue(tripViewModel.trip.routeFocusDisabled()) && startLocation != null && endLocation != null) {
                fitMapToBounds()
                bottomSheet = lifecycleScope.launch {
                    delay(4000)
                    focusMapOnLocation(1f, true)
                }
            } else focusMapOnLocation()
        }
    }

    /**
     * Centres on the rider only while no car is on the map and no start location is set, zooming
     * and redrawing driver markers until wasZoomed is set.
     */
    override fun onMapStateChanged(animate: Boolean) {
        super.onMapStateChanged(animate)
        locationCenter.getLastLocation()?.let {
            if ((carMarker == null || GeoUtils.isEmpty(carMarker!!.geometry.centerPos)) && startLocation == null) {
                if (!wasZoomed) {
                    if (mapView != null) {
                        mapView!!.setZoom(17f, 0f)
                        updateDriverMarkers(mapView!!, driverPositions, false)
                    }
                }
                val map = mapView
                if (map != null) {
                    focusPos = GeoUtils.toMapPos(it)
                    map.setFocusPos(focusPos, if (animate) 0.3f else 0f)
                }
            }
        }
    }

    fun onErrorMessage(message: String?) =
        showMessage(if (message.isNullOrEmpty()) getString(R.string.ProgramErrorMsg) else message)

    /**
     * The dialog ids handled here: 9 adds wait time, 11 removes the favourite, and 4 places the
     * call stored by sendCallContact, taking the contact out of memoryCache so it is used once.
     */
    override fun onDefaultClick(buttonId: Int) {
        super.onDefaultClick(buttonId)
        when (buttonId) {
            9 -> {
                tripViewModel.addWaitTime()
                tripAnalytics.onWaitTimeAdded()
            }
            11 -> tripViewModel.removeFavoriteOrderSnackbar()
            4 -> {
                (memoryCache.get("CALL_CONTACT") as CallContactResponse?)
                    ?.also {
                        memoryCache.remove("CALL_CONTACT")
                        // sendCallContact stores the contact with only the chosen method, so
                        // first() is that method.
                        val response = it.methods.first()
                        tripViewModel.callTo(it.contact, response.type)
                        showCallError(response)
                    }
            }
        }
    }

    fun onEventReceived(event: TripEvent?, data: Any?) {
        // The 500 ms delay lets the screen settle; handleTripEvent checks again that the activity
        // is alive and started.
        binding.contentLayout.postDelayed({
            handleTripEvent(event, data)
        }, 500)
    }

    val waitDriverOfferAnalytics get() = routeHelper

    val inAppReviewManager get() = imageLoader

    private val activityLauncher get() = cancelLauncher

    fun handleText(text: String?): Boolean = false

    override fun makeSnackbar(text: String?, duration: Int): Snackbar {
        // While repeatButton is visible the snackbar is anchored to binding.strip, otherwise to
        // the activity container; the base snackbar is the fallback.
        return SnackbarFactory.make(if (binding.repeatButton.isVisible) binding.strip else binding.activityContainer, text, duration) ?: super.makeSnackbar(text, duration)
    }

    override fun onError(e: Exception?) {
        super.onError(e)
        hideLoading()
        // With no connection the base handler's handling stands alone, and no extra error snackbar
        // appears.
        if (networkManager.isConnected()) {
            showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
        }
    }

    override fun isNavBarTinted(): Boolean = false

    override fun onMapPrepared() {
        super.onMapPrepared()

        val location = locationCenter.getLastLocation()
        val marker = myLocationMarker
        // Reads as location == null || (active && lastLocation != null): the rider's marker hides
        // when the rider is unknown or a driver position is shown for an active trip.
        if (location == null || getTripViewModel().trip.isActive() && lastLocation != null) {
            marker?.isVisible = false
        } else if (mapView != null) {
            marker?.isVisible = true
            marker?.setPos(GeoUtils.toMapPos(location))
        }
    }

    /**
     * Uses the contact's first method. A non-direct method is confirmed through dialog 4. An
     * emergency SMS opens the SMS app with the body filled in, and other direct methods open their
     * URI. Only direct methods are reported as used. The call button is enabled again in every
     * case.
     */
    override fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean) {
        openCallToDriverDialog = false
        tripAnalytics.trackCallContactSelected()
        val callMethod = contact.methods.first()
        if (!callMethod.isDirect) {
            sendCallContact(contact, callMethod)
        } else {
            if (callMethod.type == "sms_emergency_contact") {
                val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + callMethod.number))
                smsIntent.putExtra("sms_body", callMethod.message)
                runCatching { startActivity(smsIntent) }.onFailure {
                    // Failed to launch
                    showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
                }
            } else {
                showCallError(callMethod)
            }
            getTripViewModel().onCallMethodUsed(contact.id, callMethod.type)
        }
        binding.callButton.isEnabled = true
        if (allowPayCommand) {
            getTripViewModel().closeCallOptions()
        }
    }

    /**
     * Each command type logs, then acts: SMS and call show the error snackbar when they cannot
     * start. Copy shows a toast only when the clipboard could be set; a blank value copies
     * nothing. Comment opens the payment comment.
     */
    override fun onCommandSelected(command: PayCommand) {
        when (command.type) {

            PayCommand.PayCommandType.SMS -> {
                tripAnalytics.trackPaySms()
                val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + command.recipient))
                smsIntent.putExtra("sms_body", command.value)
                val launched = runCatching { startActivity(smsIntent) }
                if (launched.isFailure) {
                    showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
                }
            }
            PayCommand.PayCommandType.PHONE_CALL -> {
                tripAnalytics.trackPayCall()
                if (callPhone(command.value).exceptionOrNull() != null) {
                    showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
                }
            }
            PayCommand.PayCommandType.COPY -> {
                tripAnalytics.trackPayCopy()
                if (!command.value.isNullOrBlank()) {
                    runCatching {
                        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        if (clipboardManager != null) {
                            val clipData = ClipData.newPlainText("text", command.value)
                            clipboardManager.setPrimaryClip(clipData)
                            Toaster.show(this@TripActivity, R.string.phone_number_copied, false)
                        }
                    }
                }
            }
            PayCommand.PayCommandType.COMMENT -> {
                getTripViewModel().openPayComment()
            }
            else -> Unit
        }
    }

    /**
     * Also runs again from restoreViews. It makes awaitingRoute take over rideCreated, starts the
     * sheet collapsed with a 64 dp peek, applies top insets, creates the map one second later and
     * builds the contacts list and the two-part repeat button.
     */
    override fun initViews() {
        super.initViews()
        if (rideCreated) {
            rideCreated = false
            awaitingRoute = true
        }
        binding.backButton.setOnClickListener { onBackClick(this, it) }
        binding.backButton.alpha = 0.9f
        addTopPadding(binding.toolbarContainer.toolbar)

        progressBar?.apply {
            ViewCompat.setElevation(this, DimensionUtils.dpToPx(this@TripActivity, 8).toFloat())
        }

        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet).also {
            it.expandedOffset = 0
            it.state = BottomSheetBehavior.STATE_COLLAPSED
            it.peekHeight = DimensionUtils.dpToPx(this@TripActivity, 64)
            it.addBottomSheetCallback(bottomSheetCallback)
        }

        binding.plateNumber.setOnClickListener { onPlateCopyClick(this, it) }

        // The top inset is added to the panels' margins, the guide's start and the peek. Example:
        // a 72 px inset at density 3 gives a peek of 192 + 72 = 264 px.
        ThreadUtils.applyTopInset(this@TripActivity, binding.root) { insetTop ->
            val behavior = bottomSheetBehavior
            adjustTopMargin(insetTop, binding.topPanel.root)
            adjustTopMargin(insetTop, binding.topControls)

            val layoutParams = binding.topGuide.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.guideBegin += insetTop
                binding.topGuide.layoutParams = layoutParams
            }

            if (behavior != null) {
                behavior.peekHeight = DimensionUtils.dpToPx(this@TripActivity, 64) + insetTop
            }
        }

        updateContentPadding()

        binding.sheetContent.postDelayed({ initSheetIfNeeded(this) }, 1000)

        with(binding.contactsList) {
            itemAnimator = InterpolatorItemAnimator(OvershootInterpolator(1.0f))
            addItemDecoration(PaddingItemDecoration(0, DimensionUtils.dpToPx(this@TripActivity, 8), DimensionUtils.dpToPx(this@TripActivity, 8)))
            layoutManager = object : LinearLayoutManager(this@TripActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            val account = authPresenter.account
            val contactsAdapter = ContactPickerDialog(
                this@TripActivity,
                emptyList(),
                this@TripActivity,
                account.id
                    ?: 0L,
                account.getCity()?.id?.toLong() ?: 0L)
            this@TripActivity.adapter = contactsAdapter
            // Registering may throw if the observer is already attached
            runCatching { contactsAdapter.registerAdapterDataObserver(adapterObserver) }
            adapter = this@TripActivity.adapter
        }

        binding.repeatButton.setButtonText(0, getString(R.string.BackRoute))
        binding.repeatButton.setButtonText(1, getString(R.string.Repeat))
        binding.repeatButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                when (index) {
                    // Index 0 of repeatButton is the back route and index 1 is repeat, matching
                    // the texts set just above.
                    0 -> RepeatClickListener(false).onViewClick(binding.repeatButton)
                    1 -> RepeatClickListener(true).onViewClick(binding.repeatButton)
                }
            }
        })

        FontManager.setMedium(binding.statusTitle, binding.statusSubtitle, binding.driverTitle, binding.carTitle)

        FontManager.setRegular(
            binding.tripStatus,
            binding.carDescription,
            binding.routeFrom,
            binding.routeTo,
            binding.paymentInfo,
            binding.driverPanel.driverName
        )

        FontManager.setBold(binding.driverPanel.driverRating)
        FontManager.setMedium(binding.sheetTitle, binding.plateNumber, binding.actionsTitle)
    }

    override fun onDialogDismissed(errorCode: Int) {
        super.onDialogDismissed(errorCode)
        // Code 8 is the OptionsDialog id from showServicesDialog; its dismissal frees
        // servicesDialog so another can open.
        if (errorCode == 8) {
            servicesDialog = null
        }
    }

    override fun onDialogDismissed() {
        getTripViewModel().onDialogDismissed()
    }

    override fun handleMessage(message: Any): Boolean {

        // Link items are opened only while no services dialog is showing. Services messages for
        // another order go to the base handler.
        if (message is LinkItem && servicesDialog == null) {
            openLinkItem(message)
            return true
        }
        if (message is ServicesDialogMessage) {
            if (message.orderId == getTripViewModel().trip.id) {
                showServicesDialog(message.servicesDialog, false, true)
                return true
            }
        }
        return super.handleMessage(message)
    }

    override fun onChatOpen() {
        getTripViewModel().closeCallOptions()
        ChatActivity.start(this, getTripViewModel().trip.id)
    }

    /**
     * 4 drops the pending call-to-driver request; 8 logs the services dialog as refused and frees
     * servicesDialog.
     */
    override fun onCancelled(postAction: Int) {
        super.onCancelled(postAction)
        when (postAction) {
            4 -> {
                openCallToDriverDialog = false
            }
            8 -> {
                tripAnalytics.onServicesDialogResult(this, false, servicesDialog)
                servicesDialog = null
            }
        }
    }

    override fun onOfferSelected(offerId: String) {
        getTripViewModel().selectOffer(offerId)
    }

    /**
     * Adds the offset to the margin rather than replacing it; views without margin layout params
     * are left alone.
     */
    private fun adjustTopMargin(offset: Int, view: View?) {
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin += offset
        view.layoutParams = params
    }

    /**
     * Sets up the screen before the trip is known: the top panel starts transparent and the screen
     * is not ready until loadTrip succeeds. Flags come from saved state when recreated, otherwise
     * from the intent. setContentViewSafely returning false ends setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.TranslucentStatusAppTheme)
        binding = ActivityTripBinding.inflate(layoutInflater)
        val root = binding.root
        if (!setContentViewSafely(root)) {
            return
        }

        window.addFlags(FLAG_KEEP_SCREEN_ON)
        setReady(false)

        binding.topPanel.root.alpha = 0f

        if (savedInstanceState != null) {
            openCallToDriverDialog = savedInstanceState.getBoolean("open_call_to_driver_dialog_extra")
            openEditOrder = savedInstanceState.getBoolean("open_edit_order_extra")
            extraInfoShown = savedInstanceState.getBoolean("sberbank")
            rideCreated = savedInstanceState.getBoolean("ride_created")
            collapseBottomSheet = savedInstanceState.getBoolean("collapse_bottom_sheet")
            // After recreation, centering defaults to on when no value was saved.
            driverCentering = savedInstanceState.getBoolean("EXTRA_IS_DRIVER_CENTERING", true)
            wasZoomed = savedInstanceState.getBoolean("was_zoomed", false)
            isRouteVisible = savedInstanceState.getBoolean("was_centered", false)
        } else {
            rideCreated = intent?.getBooleanExtra("ride_created", rideCreated)?: rideCreated
            collapseBottomSheet = intent?.getBooleanExtra("collapse_bottom_sheet", collapseBottomSheet)?: collapseBottomSheet
        }
        // the views, once the flags they read (a just created ride awaits its route) are known
        initViews()

        tripViewModel.loading().observe(this) { if (it) showLoading() else hideLoading() }
        tripViewModel.feedbackLoading().observe(this, this::showFeedbackLoader)
        tripViewModel.cancelLoading().observe(this, this::showCancelLoader)
        tripViewModel.closeScreen().observe(this) {
            finish()
        }
        tripViewModel.message().observe(this, this::showMessage)
        tripViewModel.trackOrder().observe(this) {
            launch {
                onTrackOrder(it)
            }
        }
        tripViewModel.driverNotFound().observe(this) {
            if (it) handleDriverNotFound()
            else refreshTrip()
        }
        tripViewModel.editTrip().observe(this) { (orderId, category, openPayments) ->
            editOrderLauncher.launch(EditTripActivity.tripIntent(this, orderId, category, openPayments))
        }
        tripViewModel.ticketTypes().observe(this) {
            showFragment(supportFragmentManager, RatingDialog.newInstance(this), "ticket_types")
        }
        tripViewModel.openTicket().observe(this) {
            TicketActivity.openTicket(this, it)
        }
        tripViewModel.newTicket().observe(this) {
            TicketActivity.openNewTicket(this, it.first, it.second, true)
        }
        tripViewModel.deliveryState().observe(this) {
            updateDeliveryState(it.status, it.title, it.text, it.icon, it.action)
        }
        tripViewModel.returnResult().observe(this) {
            returnResult(it, null, null, null, null)
        }
        tripViewModel.cancelReasons().observe(this, this::showCancelReasons)
        tripViewModel.additionalServices().observe(this) { showAdditionalServicesScreen() }
        tripViewModel.feedback().observe(this) { FeedBackActivity.start(this, it) }
        tripViewModel.error().observe(this) { onErrorMessage(it) }
        tripViewModel.snackbar().observe(this) {
            showSnackbar(it.first, it.second)
        }
        tripViewModel.savingReview().observe(this) {
            showLoading(getString(R.string.saving_review))
        }
        tripViewModel.zoomChanged().observe(this) {
            onZoomChanged()
        }
        tripViewModel.tripRefresh().observe(this) {
            if (it) showTripRefresh() else resetOrder()
        }
        tripViewModel.auctionOffers().observe(this) {
            setOffersEmptyState(it.isEmpty())
            adapter?.updateOffers(it)
        }
        tripViewModel.doubleMessage().observe(this) { (response, flag) ->
            if (response != null) {
                showDoubleMessage(response, flag)
            } else {
                showMessage(getString(R.string.ConnectionErrorMsg))
            }
        }
        tripViewModel.priceDetails().observe(this) {
            if (it != null) {
                PriceDetailsDialog
                    .newInstance(this::onPriceChanged, it)
                    .show(supportFragmentManager, "change_price")
            } else {
                showMessage(getString(R.string.ProgramErrorMsg))
            }
        }
        tripViewModel.viewPhoto().observe(this) {
            ViewPhotoActivity.launch(this, it.first, it.second, binding.driverPhoto)
        }
        tripViewModel.trackOrderUpdates().observe(this) { trackOrder ->
            trackOrder?.let {
                updateTrackOrder(trackOrder)
            }
        }
        tripViewModel.forwardMessage().observe(this) {
            forwardDialog(this, it ?: getString(R.string.ProgramErrorMsg), false)
        }
        tripViewModel.actionError().observe(this) {
            binding.actionButton.isEnabled = true
            if (!it.isNullOrBlank()) {
                showMessage(it)
            }
        }
        tripViewModel.callMethods().observe(this) { (orderId, isFeedback, isSos) ->
            val callDialog = CallDialog.newInstance(orderId, when {
                isFeedback -> "feedback"
                isSos -> "sos"
                else -> "driver"
            },this, isFeedback)
            showFragment(supportFragmentManager, callDialog, "call_methods")
        }
        tripViewModel.openAuction().observe(this) {
            if(binding.fabAuction.visibility == View.VISIBLE) binding.fabAuction.callOnClick()
        }
        tripViewModel.buttonsState().observe(this) { (showCustomerProfile, showChat) ->
            updateButtonsState(this, showCustomerProfile, showChat)
        }
        tripViewModel.snackbarMessage().observe(this) { (orderId, message) ->
            showSnackbar(orderId, message)
        }

        tripViewModel.deliveryOptions().observe(this) { trip ->
            showDeliveryOptions(
                trip.title,
                trip.text,
                trip.options,
                trip.selected,
                trip.enabled
            )
        }
        tripViewModel.actionDialog().observe(this) { (result, parsedMessage, redirectLink) ->
            if (result) {
                showDialogWithAction(parsedMessage, redirectLink)
            } else {
                performRefresh()
            }
        }

        tripViewModel.destinationDialog().observe(this) { trip ->
            if (trip) openDestinationDialog()
            else closeDestinationDialog()
        }

        tripViewModel.tripNote().observe(this) {
            updateTripNote(it)
        }

        tripViewModel.reviewTrip().observe(this) {
            ReviewTripActivity.start(this, it.first, it.second)
        }

        tripViewModel.analyticsEvent().observe(this) {
            tripAnalytics.logEvent(this, it.first, it.second, it.third)
        }
        tripViewModel.startTracking().observe(this) {
            TrackingService.start(this)
        }
        tripViewModel.status().observe(this) { updateStatusAndDriverPhoto(it) }
        waitDriverOffersViewModel.offerLiveData.observe(this) {
             showWaitDriverOffer(it)
        }
        waitDriverOffersViewModel.statusLiveData.observe(this) {
            onWaitDriverOffer(it)
        }
        showLoader()
        // The trip is logged and the offers view model reads the intent whether or not loading
        // failed; only a successful load makes the screen ready and applies the intent.
        tripViewModel.loadTrip(intent)?.invokeOnCompletion { throwable ->
            tripAnalytics.logTripOpened(true, tripViewModel.getTrip())
            waitDriverOffersViewModel.handleIntent(intent)
            if(throwable == null) {
                resetNavigation()
                handleIntent(intent)
            }
        }

        FontManager.setRegular(binding.legalInformationText)
        legalInfoViewModel.legalInfo.observe(this) {
            // A blank legal text hides the whole legal block.
            binding.legalInformation.visibility = if(it.isBlank()) View.GONE else View.VISIBLE
            binding.legalInformationText.text = it
        }
    }

	override fun onDestroy() {
		editOrderLauncher.unregister()
		intentLauncher.unregister()
		cancelPenaltyLauncher.unregister()

		mapView?.setMapEventListener(null)
		// run returns Unit, which is not null, so the car marker's position is saved only when
		// there is no tracker; a tracker saves its position only while animating.
		mapTracker?.run {
			if (isAnimating()) {
				getTripViewModel().saveDriverLocation(getCurrentPosition())
			}
		} ?: carMarker?.let {
			getTripViewModel().saveDriverLocation(GeoUtils.getMarkerPosition(it))
		}

		bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)

		// The observer may not be registered, so any failure here is ignored.
		runCatching { adapter?.unregisterAdapterDataObserver(adapterObserver) }
		inAppReviewManager.destroy()

		super.onDestroy()
	}

	/**
	 * While the init job runs, the intent waits for it and is dropped if the job fails; otherwise
	 * it is applied at once.
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)

		if (getTripViewModel().getInitJob()?.isActive == true) {
			getTripViewModel().getInitJob()?.invokeOnCompletion { cause ->
				if (cause == null) handleIntent(intent)
			}
		} else {
			handleIntent(intent)
		}
	}

	/**
	 * Once a track has arrived, each new rider location updates the rider's marker and may
	 * recentre the camera. The my-location button shows only while a location is known.
	 */
	override fun onLocationUpdated(location: Location?) {
		super.onLocationUpdated(location)

		if (isDriverFound) {
			onMapPrepared()
			onMapStateChanged(false)
		}

		location?.let {
			binding.zoomControls.myLocation.visible()
		} ?: binding.zoomControls.myLocation.gone()
	}

	/**
	 * An empty result is ignored. Only request 101 and the phone-state request are logged and
	 * passed to the base class; other codes are not passed on.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		if (grantResults.isEmpty()) return
		when (requestCode) {
			101, BaseActivity2.READ_PHONE_STATE_REQUEST_CODE -> {
				val swipeScreen = javaClass.simpleName
				tripAnalytics.onPermissionsResult(permissions, grantResults, swipeScreen)
				super.onRequestPermissionsResult(requestCode, permissions, grantResults)
			}
		}
	}

	/**
	 * was_centered is always saved as false, so after recreation onMapCreated frames the route
	 * again.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		outState.putLong("ride_id", getTripViewModel().getTrip().id)
		outState.putBoolean("ride_created", rideCreated)
		outState.putBoolean("collapse_bottom_sheet", collapseBottomSheet)
		outState.putBoolean("open_call_to_driver_dialog_extra", openCallToDriverDialog)
		outState.putBoolean("open_edit_order_extra", openEditOrder)
		outState.putBoolean("sberbank", extraInfoShown)
		outState.putBoolean("EXTRA_IS_DRIVER_CENTERING", driverCentering)
		outState.putBoolean("was_zoomed", wasZoomed)
		outState.putBoolean("was_centered", false)
		outState.putDouble(extraCurrentZoomLevel, zoomLevel)
		super.onSaveInstanceState(outState)
	}

	override fun onStart() {
		super.onStart()
		// The picture cache tells the screen when the driver's photo arrives (onInputCleared); onStop undoes it.
		pictureCache.addListener(this)
		// The car comes back where it was when the screen went away (onStop hid it).
		getTripViewModel().getSavedDriverLocation()?.let {
			carMarker?.setPos(GeoUtils.toMapPos(it))
			carMarker?.isVisible = lastLocation != null
		}

		// Before the init job finishes, registering and start-up work are left to restoreViews.
		getTripViewModel().getInitJob()?.let {
			if (it.isCompleted) {
				getTripViewModel().registerAll()
				processOnStart()
			}
		}
	}

	/**
	 * The car's position is saved before the marker is hidden and moved to the default point, so
	 * onStart can put it back.
	 */
	override fun onStop() {
		getTripViewModel().unregisterAll()
		pictureCache.removeListener(this)
		if (mapTracker?.isAnimating() == true) {
			getTripViewModel().saveDriverLocation(mapTracker!!.getCurrentPosition())
		} else if (carMarker != null) {
			getTripViewModel().saveDriverLocation(GeoUtils.getMarkerPosition(carMarker!!))
		}
		carMarker?.isVisible = false
		carMarker?.setPos(GeoUtils.toMapPos(GeoUtils.getDefaultPoint()))
		updateState(false)
		super.onStop()
	}

	override fun onDismissed() {
		setReady(true)
		showPushMessages()
	}

	override fun onCancelReasonSelected(item: KeyValue) {
		// Reason key "0" opens the edit screen instead of cancelling.
		if ("0" == item.key) {
			getTripViewModel().editTrip(null, false)
		} else {
			showLoading(getString(R.string.CancellingOrderMsg))

			tripAnalytics.onPaymentOptionSelected(item)
			getTripViewModel().cancelTrip(item)
		}
	}

	override fun onOfferSelected2(offerId: String) {
		getTripViewModel().acceptOffer(offerId)
	}

	override fun onNegativeClick(i: Int) {
		super.onNegativeClick(i)

		when (i) {
			INFO_DIALOG_CLIENTS_REQUEST_PERMISSION_EXIT -> {
				openCallToDriverDialog = false
			}
			DIALOG_CANCEL -> {
				getTripViewModel().cancelTrip(null)
				tripAnalytics.onReloadTariffs()
			}
		}
	}

	override fun onNegative(instance: OptionsDialog, i: Int) {
		tripAnalytics.onServicesDialogShown(this, servicesDialog)
		servicesDialog = null
		instance.dismiss()
	}

	override fun onOfferRejected(offerId: String) {
		getTripViewModel().declineOffer(offerId)
	}

	/**
	 * Requires a map: with none, the screen finishes. Moving the map stops automatic centering and
	 * fitting and logs whether a real location is known; other interaction states record the focus
	 * position. Map events arrive off the UI thread, so they are handled through runOnUiThread.
	 */
	override fun initMapView(mapView: MapView?, done: suspend () -> Unit) {
		super.initMapView(mapView, done)
		if (mapView == null) {
			finish()
			return
		}

		val zoomInBtn = binding.zoomControls.zoomIn
		val zoomOutBtn = binding.zoomControls.zoomOut

		updateZoomButtons(mapView, zoomInBtn, zoomOutBtn)

		(mapView as? MapPosResolver)?.let { resolver ->

			resolver.getInteractionState()?.observe(this) {
				if (it == MapPosResolver.InteractionState.Moving) {
					bottomSheetCallback.allowCentering(false)
					bottomSheetCallback.centeringJob?.cancel()
					val location = locationCenter.getLastLocation()
					tripAnalytics.onSwitchChanged(location != null && !GeoUtils.isDefaultLocation(location))
				} else {
					setMapPosition(resolver.getFocusPos())
				}
			}
		}

		mapView.setOnTouchListener { view, event ->
			onMapTouch(event)
		}

		mapView.setMapEventListener(object : MapEventListener() {
			override fun onMapMoved() {
				runOnUiThread {
					updateZoomControls(mapView)
				}
			}

			override fun onMapStable() {
				runOnUiThread {
					onZoomSettled(mapView)
				}
			}

			private fun updateZoomControls(view: MapView) {
				// A finishing activity detaches the listener so no more events reach dead views.
				if (isFinishing) {
					view.setMapEventListener(null)
					return
				}
				updateZoomButtons(view, binding.zoomControls.zoomIn, binding.zoomControls.zoomOut)
			}

			private fun onZoomSettled(view: MapView) {
				if (isFinishing) {
					view.setMapEventListener(null)
					return
				}

				// Only a real zoom change redraws the route: zoom 15 settling at 16 redraws, while
				// a repeated 16 or a reported 0 does not.
				if (zoomLevel != view.zoom.toDouble() && view.zoom.toDouble() != 0.0) {
					zoomLevel = view.zoom.toDouble()
					drawRoute(view, getTripViewModel().trip.routePoints, getTripViewModel().getTrackOrder())
				}
			}
		})

		binding.zoomControls.zoomIn.setOnTouchListener { v, event -> onZoomInTouch(mapView, event) }
		binding.zoomControls.zoomOut.setOnTouchListener { v, event -> onZoomOutTouch(mapView, event) }


		binding.zoomControls.myLocation.let { v ->
			locationCenter.getLastLocation()?.let {
				v.visible()
			} ?: run {
				v.gone()
			}

			v.setOnClickListener { view ->
				onLocateClick(mapView, view)
			}
		}

		binding.zoomControls.close.let { v ->
			updateState(false)
			v.setOnClickListener {
				onCloseClick(this, it)
			}
		}
	}

    // ---- Members the merged pieces, BehaviorCallback and the helper classes call ----

    fun getBinding(): ActivityTripBinding = binding


    private fun getPay2DriverTracker(): OrderScreenCallbacks = tripAnalytics

    /** Asks the view model for the trip's latest track (driver position, route). */
    fun reloadTrip() {
        tripViewModel.loadTrackOrder()
    }

    private fun refreshTrip() = reloadTrip()

    private fun performRefresh() = reloadTrip()

    /** An order event for this trip (or for no trip in particular) reloads it. */
    private fun reload(event: OrderEvent?) {
        if (event == null || event.orderId == tripViewModel.trip.id) reloadTrip()
    }

    /** Starts [intent]; false when there is none or nothing can handle it. */
    fun startActivitySafely(intent: Intent?): Boolean =
        intent != null && runCatching { startActivity(intent) }.isSuccess

    fun handleIntent2(intent: Intent): Boolean = startActivitySafely(intent)

    /**
     * Does nothing once the activity is no longer alive.
     */
    fun showActionSnackbar(message: String, action: String, onClick: (View) -> Unit) {
        if (isAlive) makeSnackbar(message, Snackbar.LENGTH_LONG).setAction(action) { onClick(it) }.show()
    }

    /** A snackbar message about a trip: shown only when it is about this one. */
    private fun showSnackbar(orderId: Long, message: String?) {
        if (orderId == tripViewModel.trip.id) showSnackbar(message, Snackbar.LENGTH_LONG)
    }

    private fun setFollowDriver(follow: Boolean) {
        mapTracker?.setFollowEnabled(follow)
    }

    private fun isActive(): Boolean = isAlive && isStarted()

    /**
     * Only the exact remote value "1" enables speed-up.
     */
    private fun isSpeedUpEnabled(): Boolean = remoteConfigManager.getString("speedUpEnabled") == "1"

    private fun onEditOrderResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) reloadTrip()
    }

    /** Loads the route again and redraws it when it changed. */
    private fun refreshRoutePoints() {
        tripViewModel.refreshRoute(true) { updated, routePoints, routeMeta ->
            if (updated) onRouteReceived(routePoints.orEmpty(), routeMeta as? RouteMeta)
        }
    }

    /** The first route answer after the start: the track (driver, camera) follows. */
    private fun onTripRefresh() = reloadTrip()

    private fun showTripRefresh() = showLoader()

    private fun resetOrder() {
        binding.loader.progressBar.hide(this)
        reloadTrip()
    }

    /** The waiting panel's action opens the app it names. */
    private fun applyAnnounce(action: Pair<String, Intent>?, view: View) {
        startActivitySafely(action?.second)
    }

    /** Shows the bottom actions when they are wanted, then lays the sheet out for them. */
    private fun applyBottomSheetState(animate: Boolean, forceHide: Boolean, showActions: Boolean) {
        if (showActions && !forceHide && !collapseBottomSheet) show(binding.bottomActions)
        // The sheet peeks when the actions are forced hidden or not wanted. Example: forceHide
        // false and showActions true leaves it half expanded with the actions shown.
        applySheetState(animate, bottomSheetShouldPeek = forceHide || !showActions, extraInfoShown = false)
    }

    /** A finished trip shows its bottom actions (repeat, review); a running one hides them. */
    private fun updateSheetLayout(isExpanded: Boolean, isMultiOrder: Boolean, isFinished: Boolean) {
        updateBottomActions(forceHide = !isFinished, animate = isMultiOrder || isExpanded, showActions = isFinished)
    }

    /** No track yet: the map shows the rider's own place. */
    private fun showDefaultMap() = focusOnCurrentLocation(false)

    private fun openSupportChat() = show(binding.extraInfo.root)

    private fun showTripInfoCard() = show(binding.tripInfoCard.root)

    /** Blinks [view] once to draw the eye to it. */
    private fun highlightView(view: View) {
        // Fades to 0.3 over 150 ms and back to 1 over another 150 ms.
        view.animate().alpha(0.3f).setDuration(150).withEndAction {
            view.animate().alpha(1f).setDuration(150).start()
        }.start()
    }

    /** Pays the driver: through the payment link when there is one, else by the pay commands. */
    private fun handlePay2Driver(pay2Driver: Pay2Driver?) {
        pay2Driver ?: return
        val link = pay2Driver.paymentLink
        if (!link.isNullOrBlank()) openUrl(link)
        else showFragment(supportFragmentManager, PayToDriverDialog.newInstance(pay2Driver), "pay_to_driver")
    }

    fun showPay2Driver(pay2Driver: Pay2Driver?) = showPayToDriverPanel(pay2Driver)

    fun handlePay2Driver2(pay2Driver: Pay2Driver?) = updatePayToDriverPanel(pay2Driver)

    /** Moves the camera to [location] over [durationMs], turned to [bearing]. */
    private fun animateCameraTo(location: Location, durationMs: Long, bearing: Float) {
        // Durations arrive in milliseconds and the map takes seconds, so 2000 ms becomes 2.0. The
        // rotation is the negated bearing.
        mapView?.setFocusPos(GeoUtils.toMapPos(location), durationMs / 1000f)
        mapView?.setMapRotation(-bearing, durationMs / 1000f)
    }

    private fun onTrackOrder(trackOrder: TrackOrder?) {
        // handleTrackOrder suspends, so each track runs in its own coroutine on the activity's
        // scope.
        launch { handleTrackOrder(trackOrder) }
    }

    private fun updateTrackOrder(trackOrder: TrackOrder?) = onTrackOrder(trackOrder)

    private fun handleDriverNotFound() = showDriverNotFound()

    private fun showCancelReasons(info: CancelTripPenaltyInfo?) = showCancelTrip(info)

    private fun showFeedbackLoader(visible: Boolean) {
        if (visible) showLoading() else hideLoading()
    }

    private fun showCancelLoader(visible: Boolean) {
        if (visible) showLoading(getString(R.string.CancellingOrderMsg)) else hideLoading()
    }

    private fun setOffersEmptyState(isEmpty: Boolean) = updateOffersEmptyText(isEmpty)

    private fun onZoomChanged() {
        mapView?.let { updateZoomButtons(it, binding.zoomControls.zoomIn, binding.zoomControls.zoomOut) }
    }

    /** The price the rider picked on the price sheet: the trip is asked to take it, a refusal shows. */
    private fun onPriceChanged(price: String) = MessageListener(this).onConfirm(price)

    internal fun updateServicesDialog(dialog: ServicesDialog?, extraInfoShown: Boolean, fromPaymentFragment: Boolean) =
        showServicesDialog(dialog, extraInfoShown, fromPaymentFragment)

    /**
     * The trip is over and the rider goes on: without chosen options the options dialog asks for
     * them first; with them the screen ends with the result for the main screen (repeat or back route).
     */
    private fun returnResult(repeat: Boolean, options: ArrayList<Option>?, primaryText: String?, secondaryText: String?, delivery: DeliveryInfo?) {
        val trip = tripViewModel.trip
        // The returnResult observer passes null options, so the options dialog opens with the
        // trip's comment, phone, options and delivery info; its choice comes back here and
        // finishes the screen.
        if (options == null) showOptionsDialog(repeat, trip.comment, trip.getPhone(), trip.options, trip.getDeliveryInfo())
        else setResultAndFinish(repeat, options, primaryText, secondaryText, delivery)
    }

    /** The services the trip can add: the first services dialog of the trip. */
    private fun showAdditionalServicesScreen() {
        showServicesDialog(tripViewModel.trip.servicesDialogs()?.firstOrNull(), extraInfoShown = false, fromPaymentFragment = false)
    }

    /** The delivery's state as the info line of the sheet. */
    private fun updateDeliveryState(status: String?, title: String?, text: String?, icon: String?, action: String?) {
        // Only title and text are used. Example: title "A" and no text give "A"; neither gives
        // null, which hides the line.
        setInfoText(listOfNotNull(title, text).joinToString("\n").ifBlank { null })
    }

    /** The delivery options: one of them is picked in the services dialog. */
    private fun showDeliveryOptions(title: String?, text: String?, options: List<Option>?, selected: Option?, enabled: Boolean) {
        // When the options cannot be picked, only the text, or else the title, is shown as a
        // message.
        if (!enabled || options.isNullOrEmpty()) {
            showMessage(text ?: title)
            return
        }
        showServicesDialog(ServicesDialog(title = title, text = text, options = ArrayList(options)), extraInfoShown = false, fromPaymentFragment = false)
    }

    private fun forwardDialog(context: Context, message: String, cancelable: Boolean) {
        showDialogWithStrings(context, null, message, cancelable, getString(R.string.Ok), null, null)
    }

    private var actionDialogLink: String? = null

    /** A message whose OK opens [link] (dialog id 12). */
    private fun showDialogWithAction(message: String?, link: String?) {
        // The link is kept until the next call replaces it; onPositiveClick opens it for dialog
        // 12.
        actionDialogLink = link
        showDialogWithStrings(this, null, message, true, getString(R.string.Ok), null, null, 12)
    }

    /**
     * The base handler runs first. Dialog 12 opens the stored link; dialog 9 goes on to
     * onDefaultClick, which adds wait time.
     */
    override fun onPositiveClick(listenerId: Int) {
        super.onPositiveClick(listenerId)
        if (listenerId == 12) actionDialogLink?.let { openUrl(it) }
        // "Continue" on no driver found: the search goes on longer
        if (listenerId == DIALOG_CANCEL) onDefaultClick(listenerId)
    }

    private fun openDestinationDialog() = showDestinationDialog()

    private fun closeDestinationDialog() = clearOverlay()

    private fun updateTripNote(note: String) {
        binding.commentText.text = note
        setVisible(binding.commentText, note.isNotBlank())
        setVisible(binding.commentLabel, note.isNotBlank())
    }

    private fun onWaitDriverOffer(offer: WaitDriverOffer?) = updateOffer(offer)

    /** The trip is loaded: the screen no longer waits for it to open its dialogs. */
    private fun resetNavigation() = setReady(true)

    /** The close button ends following the driver; it shows only while the map follows. */
    private fun updateState(following: Boolean) = setVisible(binding.zoomControls.close, following)

    private fun showPushMessages() = hideLoading()

    private fun setMapPosition(pos: MapPos?) {
        mapPos = pos
    }

    private fun onLocateClick(mapView: MapView?, view: View) {
        mapView?.let { onMyLocationClick(it) }
    }

    private fun openLinkItem(item: LinkItem) {
        item.url?.let { openUrl(it) }
    }

    // The map as BehaviorCallback sees it

    internal val routeOverlay: MapPosResolver? get() = mapView

    internal val navLayer get() = routeMarkerLayer

    internal val mapLayer get() = routeLayer

    internal val initialized: Boolean get() = mapReady

    internal val location: Location? get() = locationCenter.getLastLocation()

    /** The sheet's slide offset: 0 collapsed, 1 expanded. */
    internal val currentZoom: Float get() = sheetOffset

    /** How much of the screen the sheet covers now. */
    internal val routeStatus: Int get() = binding.bottomSheetLayout.height - binding.bottomSheet.top

    /**
     * Called with the sheet's slide offset; animatePanels reads it through computeSheetPeekHeight.
     */
    internal fun setSheetOffset(offset: Float) {
        sheetOffset = offset
    }

    internal fun refreshPanels() = updateBottomSheetPeek()

    internal fun requestTripUpdate() = reloadTrip()

    internal fun onRouteReady() = tripViewModel.onRouteLoaded()

    internal fun isMapEnabled(): Boolean = isAlive

    internal fun initMap() = setupMapView()

    internal fun hideRouteSheet() = ViewUtils.hide(binding.zoomControls.root)

    /** The status observer: the status lines and driver photo, then every panel of the sheet. */
    internal fun updateStatusAndDriverPhoto(status: Status) {
        // The first status is compared with itself, so it never counts as a change and never
        // closes dialogs.
        val previous = lastStatus ?: status
        lastStatus = status
        binding.statusTitle.text = status.title()
        binding.statusSubtitle.text = status.subtitle()
        setVisible(binding.statusSubtitle, !status.subtitle().isNullOrBlank())
        // The driver card: who drives, the car and its plate, once a driver is assigned
        binding.driverPanel.driverName.text = status.e0()
        binding.carDescription.text = status.carInfo()
        binding.plateNumber.text = status.plate()?.number
        updateStatus(status)
        // Built here with no call label, not favourite and details collapsed. SOS shows while in
        // progress, and speed-up while searching with a services dialog present.
        applyStatus(
            StatusUpdate(
                status = status,
                previousStatus = previous,
                isStatusChanged = previous.statusCode != status.statusCode,
                callLabel = null,
                isDetailsExpanded = false,
                isFavorite = false,
                isSosVisible = status.isInProgress,
                isSpeedUpVisible = status.isSearching && tripViewModel.servicesDialog != null
            )
        )
    }

    /** Keeps [view] clear of the status bar. */
    private fun addTopPadding(view: View) = ThreadUtils.applyTopInset(this, view) { inset ->
        view.setPadding(view.paddingLeft, inset, view.paddingRight, view.paddingBottom)
    }

    /**
     * The last status applied. updateStatusAndDriverPhoto compares against it, and onInputCleared
     * reads its driver photo URL.
     */
    private var lastStatus: Status? = null
}
