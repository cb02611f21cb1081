package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.chat.ChatActivity
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.PayCommand
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.ui.widgets.MapPosResolver
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.ui.PaddingItemDecoration
import app.analytics.OrderScreenCallbacks
import app.analytics.TripAnalytics
import animators.InterpolatorItemAnimator
import app.binding.ActivityTripBinding
import calldialog.CallDialog
import ui.ThrottledClickListener
import contacts.ContactPickerDialog
import app.extensions.callPhone
import app.extensions.isVisible
import app.ui.FontManager
import geo.GeoUtils
import helpers.AppHelper
import helpers.DimensionUtils
import utils.SnackbarFactory
import ui.meetpoint.MeetPointDialog
import messages.ServicesDialogMessage
import app.dialog.OptionsDialog
import paytodriver.PayToDriverDialog
import rating.RatingDialog
import review.InAppReviewManager
import toasts.Toaster

/**
 * Trip screen. It receives callbacks from the options, cancel, rating, pay-to-driver, meet-point,
 * call and contact-picker dialogs and routes most actions to the trip view model.
 */
class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener, RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener, CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    private lateinit var binding: ActivityTripBinding

    lateinit var tripAnalytics: OrderScreenCallbacks
    lateinit var waitDriverOfferAnalytics: TripAnalytics
    lateinit var inAppReviewManager: InAppReviewManager

    private val activityLauncher: ActivityResultLauncher<Intent>

    private var adapter: ContactPickerDialog? = null
    private var adapterObserver: RecyclerView.AdapterDataObserver

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback

    override fun handleText(text: String?): Boolean = false

    private var animator: Animator? = null
    private var mapView: MapPosResolver? = null
    private var rideCreated: Boolean = false

    override fun makeSnackbar(text: String?, duration: Int): Snackbar {
        // Snackbars anchor to the strip while the repeat button is visible, otherwise to the
        // activity container. If the factory returns null, the base snackbar is used.
        return SnackbarFactory.make(if (binding.repeatButton.isVisible()) binding.strip else binding.activityContainer, text, duration) ?: super.makeSnackbar(text, duration)
    }

    override fun onError(e: Exception?) {
        super.onError(e)
        hideLoading()
        // Loading is always hidden, but the generic error snackbar appears only while the network
        // reports a connection.
        if (networkManager.isConnected()) {
            showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
        }
    }

    override val isNavBarTinted: Boolean
        get() = false

    override fun onMapPrepared() {
        super.onMapPrepared()

        val location = locationCenter.currentLocation
        val marker = myLocationMarker
        // `&&` binds tighter than `||`. The marker hides when there is no location, or when the
        // trip is active and a last location exists. It is shown only once mapView is set.
        if (location == null || getTripViewModel().trip.isActive() && lastLocation != null) {
            marker?.isVisible = false
        } else if (mapView != null) {
            marker?.isVisible = true
            marker?.pos = GeoUtils.toMapPos(location)
        }
    }

    private var snackbar: Snackbar? = null

    override fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean) {
        openCallToDriverDialog = false
        tripAnalytics.trackCallContactSelected()
        // first() throws NoSuchElementException if the contact has no methods.
        val callMethod = contact.methods.first()
        if (callMethod.isServerCall) {
            sendCallContact(contact, callMethod)
        } else {
            // Only the emergency SMS type is handled locally. Every other non-server type goes to
            // showCallError. Both non-server paths record usage, and server calls do not.
            if (callMethod.type == "sms_emergency_contact") {
                val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + callMethod.phone))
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
        // The call button is re-enabled on every path, including failed launches.
        binding.callButton.isEnabled = true
        if (allowPayCommand) {
            getTripViewModel().closeCallOptions()
        }
    }

    override fun onPayCommand(command: PayCommand) {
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
                // callPhone returns a Result, and any captured exception shows the error snackbar.
                if (callPhone(command.value).exceptionOrNull() != null) {
                    showSnackbar(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
                }
            }
            PayCommand.PayCommandType.COPY -> {
                tripAnalytics.trackPayCopy()
                // Blank values are ignored. Clipboard failures inside runCatching are silent, and
                // the toast appears only after setPrimaryClip returns.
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

    override fun initViews() {
        super.initViews()
        // rideCreated is consumed once. It becomes awaitingRoute so a later initViews does not
        // repeat it.
        if (rideCreated) {
            rideCreated = false
            awaitingRoute = true
        }
        binding.backButton.setOnClickListener(::onBackClick)
        binding.backButton.alpha = 0.9f
        addTopPadding(binding.toolbarContainer.toolbar)

        progressBar?.apply {
            ViewCompat.setElevation(this, DimensionUtils.dpToPx(this@TripActivity, 8).toFloat())
        }

        // The sheet starts collapsed. The 64 dp value is reapplied below with the top inset added.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet).also {
            it.O0(0)
            it.T0(BottomSheetBehavior.STATE_COLLAPSED)
            it.H0(DimensionUtils.dpToPx(this@TripActivity, 64))
            it.Y(bottomSheetCallback)
        }

        binding.plateNumber.setOnClickListener(::onPlateCopyClick)

        // The inset is added to existing margins rather than replacing them. For example, 64 dp at
        // density 2 is 128 px, and with insetTop 48 the behavior gets 176 px.
        AppHelper.observeTopInset(this@TripActivity, binding.root) { insetTop ->
            val behavior = bottomSheetBehavior
            adjustTopMargin(insetTop, binding.topPanel.root)
            adjustTopMargin(insetTop, binding.topControls)

            val layoutParams = binding.topGuide.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.a += insetTop
                binding.topGuide.layoutParams = layoutParams
            }

            if (behavior != null) {
                behavior.H0(DimensionUtils.dpToPx(this@TripActivity, 64) + insetTop)
            }
        }

        updateContentPadding()

        // Sheet setup is deferred by 1000 ms after view init.
        binding.sheetContent.postDelayed({ initSheetIfNeeded() }, 1000)

        with(binding.contactsList) {
            itemAnimator = InterpolatorItemAnimator(OvershootInterpolator(1.0f))
            addItemDecoration(PaddingItemDecoration(0, DimensionUtils.dpToPx(this@TripActivity, 8), DimensionUtils.dpToPx(this@TripActivity, 8)))
            // Vertical scrolling is disabled for the contacts list.
            layoutManager = object : LinearLayoutManager(this@TripActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            // Without a current profile, both the id and the city id passed to the adapter are 0.
            val profile = profileInteractor.getCurrentProfile()
            val contactsAdapter = ContactPickerDialog(
                this@TripActivity,
                emptyList(),
                this@TripActivity,
                profile?.id
                    ?: 0L,
                profile?.cityId ?: 0L)
            this@TripActivity.adapter = contactsAdapter
            // Registering may throw if the observer is already attached
            runCatching { contactsAdapter.registerAdapterDataObserver(adapterObserver) }
            adapter = this@TripActivity.adapter
        }

        binding.repeatButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onButtonClick(index: Int) {
                when (index) {
                    // Index 0 sends status without repeat and index 1 with repeat. Any other index
                    // is ignored.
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

    override fun onDialogHidden(id: Int) {
        super.onDialogHidden(id)
        // Id 8 is the services dialog. Clearing the field lets LinkItem messages open links again.
        if (id == 8) {
            servicesDialog = null
        }
    }

    override fun onDialogDismissed() {
        getTripViewModel().onDialogDismissed()
    }

    private var servicesDialog: ServicesDialog? = null
    private var openCallToDriverDialog = false
    private var awaitingRoute = false

    override fun handleMessage(message: Any): Boolean {

        // Links open here only while no services dialog is shown. Otherwise the message falls
        // through to the base handler.
        if (message is LinkItem && servicesDialog == null) {
            openLinkItem(message)
            return true
        }
        if (message is ServicesDialogMessage) {
            // Services dialogs for other orders are not shown and fall through to the base
            // handler.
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

    override fun onCancelled(postAction: Int) {
        super.onCancelled(postAction)
        when (postAction) {
            4 -> {
                openCallToDriverDialog = false
            }
            8 -> {
                // Tracking must run before the field is cleared, because it reads the current
                // dialog.
                tripAnalytics.trackServicesDialogClosed(this, servicesDialog)
                servicesDialog = null
            }
        }
    }

    override fun onOfferSelected(offerId: String) {
        getTripViewModel().selectOffer(offerId)
    }

    private fun adjustTopMargin(offset: Int, view: View?) {
        // Returns without change if the view is null or its params carry no margins.
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin += offset
        view.layoutParams = params
    }

    /**
     * Clicks within 1000 ms of each other are throttled.
     */
    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000) {

        override fun onViewClick(view: View?) {
            getTripViewModel().sendTripStatus(repeat)
        }

    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000) {

        override fun onViewClick(view: View?) {
            // Route points are refreshed before the like is sent.
            refreshRoutePoints()
            getTripViewModel().sendLike(like)
        }

    }

    companion object
}
