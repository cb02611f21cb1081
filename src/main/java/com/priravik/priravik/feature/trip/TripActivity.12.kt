package com.priravik.priravik.feature.trip

import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import app.binding.ActivityTripBinding
import call.CallDialog
import com.priravik.base.R
import com.priravik.priravik.feature.edittrip.EditTripActivity
import com.priravik.priravik.feature.feedback.FeedBackActivity
import com.priravik.priravik.feature.photo.ViewPhotoActivity
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.review.ReviewTripActivity
import app.dialog.OptionsDialog
import app.ui.FontManager
import kotlinx.coroutines.launch
import ui.ThrottledClickListener
import ui.meetpoint.MeetPointDialog
import offers.ContactPickerDialog
import payment.PayToDriverDialog
import pricepanel.PriceDetailsDialog
import rating.RatingDialog
import utils.ThreadUtils

// Trip screen: wires the view model's live data to the screen's handlers in onCreate
// and defines the repeat and like click listeners.
class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener,
    CancelContract.CancelListener, RatingDialog.RatingListener,
    PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener, CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    private var rideCreated: Boolean = false
    private var collapseBottomSheet: Boolean = false
    private var openCallToDriverDialog: Boolean = false
    private var openEditOrder: Boolean = false
    private var extraInfoShown: Boolean = false
    private var wasZoomed: Boolean = false
    private var isRouteVisible: Boolean = false
    private var driverCentering: Boolean = false

    private lateinit var binding : ActivityTripBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTripBinding.inflate(layoutInflater)
        val root = binding.root
        // If the content view cannot be set, onCreate stops here, so no observers are registered
        // and the trip is never loaded.
        if (!setContentViewSafely(root)) {
            return
        }

        // Keeps the display awake while this window is visible, for the whole trip.
        window.addFlags(FLAG_KEEP_SCREEN_ON)
        setTheme(R.style.TranslucentStatusAppTheme)
        setReady(false)

        ThreadUtils.prepareView(binding.topPanel)

        // A restored instance takes its flags from the saved bundle and ignores the intent. A
        // missing key reads as false, except driver centering, which defaults to true.
        if (savedInstanceState != null) {
            openCallToDriverDialog = savedInstanceState.getBoolean("open_call_to_driver_dialog_extra")
            openEditOrder = savedInstanceState.getBoolean("open_edit_order_extra")
            // The key string is read as it stands. Changing it silently resets extraInfoShown to
            // false on restore.
            extraInfoShown = savedInstanceState.getBoolean("sberbank")
            rideCreated = savedInstanceState.getBoolean("ride_created")
            collapseBottomSheet = savedInstanceState.getBoolean("collapse_bottom_sheet")
            driverCentering = savedInstanceState.getBoolean("EXTRA_IS_DRIVER_CENTERING", true)
            wasZoomed = savedInstanceState.getBoolean("was_zoomed", false)
            isRouteVisible = savedInstanceState.getBoolean("was_centered", false)
        } else {
            // The extras only apply on first creation. The current field value (false) is the
            // fallback both for an absent extra and for a null intent.
            rideCreated = intent?.getBooleanExtra("ride_created", rideCreated)?: rideCreated
            collapseBottomSheet = intent?.getBooleanExtra("collapse_bottom_sheet", collapseBottomSheet)?: collapseBottomSheet
        }

        // Every observer is bound to this activity's lifecycle and only receives values while it
        // is active.
        tripViewModel.loading().observe(this, this::showLoading)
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
        // True means no driver was found. False triggers a plain refresh of the trip.
        tripViewModel.driverNotFound().observe(this) {
            if (it) handleDriverNotFound()
            else refreshTrip()
        }
        tripViewModel.editTrip().observe(this) { (orderId, price, meterEnabled) ->
            launcher.launch(EditTripActivity.newIntent(this, orderId, price, meterEnabled))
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
        tripViewModel.error().observe(this, this::onError)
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
            // False resets the order instead of showing the refresh state.
            if (it) showTripRefresh() else resetOrder()
        }
        tripViewModel.auctionOffers().observe(this) {
            setOffersEmptyState(it.isEmpty())
            getMapController()?.updateOffers(it)
        }
        // A null response is treated as a connection failure rather than a program error.
        tripViewModel.doubleMessage().observe(this) { (response, flag) ->
            if (response != null) {
                showDoubleMessage(response, flag)
            } else {
                showMessage(getString(R.string.ConnectionErrorMsg))
            }
        }
        // Null price details mean the dialog cannot be built, so a generic program error is shown
        // instead.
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
            // A null message still opens the forward dialog, using the generic program error text.
            forwardDialog(this, it ?: getString(R.string.ProgramErrorMsg), false)
        }
        tripViewModel.actionError().observe(this) {
            // The action button is re-enabled on every action error, including one with a blank
            // message that shows nothing.
            binding.actionButton.isEnabled = true
            if (!it.isNullOrBlank()) {
                showMessage(it)
            }
        }
        // Feedback wins over SOS when both flags are set. With neither set, the dialog targets the
        // driver.
        tripViewModel.callMethods().observe(this) { (orderId, isFeedback, isSos) ->
            val callDialog = CallDialog.newInstance(orderId, when {
                isFeedback -> "feedback"
                isSos -> "sos"
                else -> "driver"
            },this, isFeedback)
            showFragment(supportFragmentManager, callDialog, "call_methods")
        }
        tripViewModel.openAuction().observe(this) {
            // The auction is opened by simulating a click, so it does nothing while the auction
            // button is hidden.
            if(binding.fabAuction.visibility == View.VISIBLE) binding.fabAuction.callOnClick()
        }
        tripViewModel.buttonsState().observe(this) { (showCustomerProfile, showChat) ->
            updateButtonsState(showCustomerProfile, showChat)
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
        waitDriverOffersViewModel.offerToShow().observe(this) {
             showWaitDriverOffer(it)
        }
        waitDriverOffersViewModel.offerEvent().observe(this) {
            onWaitDriverOffer(it)
        }
        showLoader()
        // A null job skips the whole completion block. The open analytics and offer processing run
        // even when loading threw. Navigation reset and intent handling run only after a
        // successful load.
        tripViewModel.loadTrip(intent)?.invokeOnCompletion { throwable ->
            tripAnalytics.logTripOpened(true, tripViewModel.getTrip())
            waitDriverOffersViewModel.processIntent(intent)
            if(throwable == null) {
                resetNavigation()
                handleIntent(intent)
            }
        }

        FontManager.setRegular(arrayOf(binding.legalInformationText))
        legalInfoViewModel.legalInfo().observe(this) {
            // Blank legal text hides the whole legal section rather than showing an empty block.
            binding.legalInformation.visibility = if(it.isBlank()) View.GONE else View.VISIBLE
            binding.legalInformationText.text = it
        }
    }

    /**
     * Clicks within 1000 ms of the previous one are throttled, so a double tap does not send the
     * status twice.
     */
    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(view: View) { tripViewModel.sendTripStatus(repeat) }
    }
    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
        /**
         * Route points are refreshed before the review is started.
         */
        override fun onViewClick(view: View) { refreshRoutePoints(); tripViewModel.onReviewTrip(like) }
    }

    companion object
}
