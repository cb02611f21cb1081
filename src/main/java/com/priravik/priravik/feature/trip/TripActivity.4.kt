package com.priravik.priravik.feature.trip

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import app.binding.ActivityTripBinding
import call.CallDialog
import ui.ThrottledClickListener
import com.carto.core.MapPos
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.legal_info.LegalInfoViewModel
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.wait_driver_offer.WaitDriverOffersViewModel
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.ui.widgets.MapWidget
import contacts.ContactPickerDialog
import events.TripEvent
import app.extensions.ViewUtils
import geo.GeoUtils
import ui.meetpoint.MeetPointDialog
import app.dialog.OptionsDialog
import paytodriver.PayToDriverDialog
import rating.RatingDialog
import state.TripStateHolder
import app.ui.FontManager
import utils.SnackbarQueue
import utils.ThemeUtils

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener,
    CancelContract.CancelListener,
    RatingDialog.RatingListener,
    PayToDriverDialog.PayToDriverListener,
    MeetPointDialog.Listener,
    CallDialog.CallDialogListener,
    ContactPickerDialog.ContactPickerListener {

    private val tripViewModel: Lazy<TripViewModel> = viewModels()
    private val waitDriverOffersViewModel: Lazy<WaitDriverOffersViewModel> = viewModels()
    private val legalInfoViewModel: Lazy<LegalInfoViewModel> = viewModels()

    private var locationTracker: TripStateHolder? = null
    private var mapView: MapWidget? = null

    private var sheetOffset = 0f
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var driverCentering = false
    private var wasZoomed = false

    private var servicesDialog: ServicesDialog? = null
    private var snackbar2: Snackbar? = null

    private lateinit var binding: ActivityTripBinding

    private fun focusMapOnLocation(duration: Float = 0f, zoom: Boolean = false) {
        // The zoom uses the same duration as the pan, so both animate together.
        if (zoom) {
            mapView?.setZoom(17.0f, duration)
        }
        mapView?.run {
            // Before the trip is in progress the map always centres on the user's own location.
            // Once it is in progress, the driver's location is preferred and the user's own
            // location is the fallback. Either branch that reaches getMyLocation() throws if it
            // returns null.
            val location: Location = if (!getTripViewModel().getTrip().isInProgress()) {
                getMyLocation()!!
            } else if (getDriverLocation() != null) {
                getDriverLocation()!!
            } else {
                getMyLocation()!!
            }
            val pos = GeoUtils.toMapPos(location)
            // Stores the target before animating, so focusPos matches the camera destination even
            // while the animation runs.
            this@TripActivity.focusPos = pos
            setFocusPos(pos, duration)
        }
    }

    private var collapseBottomSheet: Boolean = false
    private var focusPos: MapPos? = null
    private var dialogView2: ViewGroup? = null

    private fun showDestinationDialog() {
        // Clears the container first so this panel replaces any earlier one instead of stacking
        // under it.
        binding.panelContainer.removeAllViews()

        dialogView2 = LayoutInflater.from(this).inflate(R.layout.fragment_dialog, binding.panelContainer, false) as ViewGroup?
        ViewUtils.setBackgroundColor(
            dialogView2?.findViewById<View>(R.id.main_layout),
            ThemeUtils.resolveColor(this, R.attr.BackgroundDialogPanel, 0)
        )
        // Tapping the panel outside its buttons dismisses it like "no thanks", except that
        // declineDestination() is not called.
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
                        getTripAnalytics().specifyDestinationClicked()
                        clearOverlay()
                        launchTripIntent()
                    }
                }
        val btnNo = dialogView2?.findViewById<Button>(R.id.btnNo)
                ?.also { it.text = getString(R.string.no_thanks_button) }
                ?.also { ViewUtils.show(it) }
                ?.also {
                    it.setOnClickListener {
                        getTripAnalytics().skipDestinationClicked()
                        getTripViewModel().declineDestination()
                        // The panel is marked as shown before updateStatusPanels runs, so the
                        // recompute sees it as already shown.
                        getTripViewModel().addShownPanel("DestAddressPanel")
                        clearOverlay()
                        getTripViewModel().updateStatusPanels(this)
                    }
                }

        FontManager.setRegular(dialogText, btnYes, btnNo)

        binding.panelContainer.addView(dialogView2)
        getTripAnalytics().destinationPanelShown()
    }

    private fun highlightTripInfoCard() {
        highlightView(binding.tripInfoCard.root)
    }

    private fun handleShowTripInfoCard() {
        ViewUtils.show(binding.statusIconPanel.root)
    }

    private fun doNothing() {}

    private fun handleTripEvent(tripEvent: TripEvent?, data: Any?) {
        // Events that arrive while the activity is not active are dropped, not deferred.
        if (isActive()) {
            when (tripEvent) {
                TripEvent.EVENT_CANCEL_CONTINUE -> {
                    launchTripIntent()
                }

                TripEvent.EVENT_BANNER_CLICK -> {
                    // A payload of another type becomes null through the safe cast instead of
                    // throwing.
                    showServicesDialog(data as? ServicesDialog, true, true)
                }

                TripEvent.EVENT_TRIP_CREATED -> {
                    getWaitDriverOfferAnalytics().tripCreated(getTripViewModel().getTrip().getId())
                }

                else -> {}
            }
        }
    }

    private fun getLegalInfoViewModel() = legalInfoViewModel.value

    private fun getWaitDriverOffersViewModel() = waitDriverOffersViewModel.value

    private fun showDriverNotFound() {
        // The tag 9 check keeps a second copy of this dialog from opening. The dialog cannot be
        // cancelled, so the user has to pick continue or cancel.
        if (!isDialogShowingFor(9)) {
            getTripAnalytics().driverNotFoundShown()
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

    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(v: View) {
            getTripViewModel().sendTripStatus(repeat = repeat)
        }
    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000L) {
        override fun onViewClick(v: View) {
            // Route points are refreshed before the review is sent.
            refreshRoutePoints()
            getTripViewModel().reviewTrip(like)
        }
    }

    private fun setDestAddressPanelVisibility(visible: Boolean) {
        if (visible) {
            ViewUtils.show(binding.destinationAddressPanel)
            ViewUtils.invisible(binding.cancelTripPanel)
        } else {
            ViewUtils.gone(binding.destinationAddressPanel)
            ViewUtils.show(binding.cancelTripPanel)
        }
    }

    private fun setLoadingVisible(visible: Boolean, changeSheetPosition: Boolean) {
        // collapseBottomSheet wins over the caller: the info panel stays gone even when visible is
        // true.
        if (visible && !collapseBottomSheet) {
            binding.infoPanel.selectPage(0, changeSheetPosition)
            ViewUtils.show(binding.infoPanel)
        } else ViewUtils.gone(binding.infoPanel)
    }

    private fun setStatusIcon(visible: Boolean, statusIconName: String? = null) {
        if (visible) {
            binding.statusIconPanel.icon.setImageResource(TariffCategory.getIconResId(this, statusIconName))
            ViewUtils.show(binding.statusIconPanel.icon)
        } else {
            ViewUtils.invisible(binding.statusIconPanel.icon)
        }
    }

    private fun showButtons() {
        val trip = getTripViewModel().getTrip()

        binding.fab.run {
            // The button shows only with a non-blank agreement URL, and only when the agreement is
            // signed or the trip is in progress.
            visibility = if (!trip.getRentCarAgreementUrl().isNullOrBlank() && (trip.isRentCarAgreementSigned() || trip.isInProgress())) View.VISIBLE else View.GONE
            // The title follows the button's visibility, so it must be set after the line above.
            binding.fabRentCarAgreementTitle.visibility = if (visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // A signed agreement shows the document icon; an unsigned one shows the download icon.
            setImageResource(if (trip.isRentCarAgreementSigned()) R.drawable.ic_doc else R.drawable.ic_download_doc)
            setOnClickListener(CopyStatusTextClickListener(trip, this@TripActivity))
        }
        binding.rentCarAgreementRow.apply {
            ViewUtils.setVisible(this, !trip.isInProgress())
            ViewUtils.setVisible(binding.rentCarAgreementIcon, !trip.isInProgress())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View) {
                    getTripAnalytics().editTripClicked()
                    getTripViewModel().editTrip(null, false)
                }
            })
        }
        binding.cancelTripPanel.apply {
            ViewUtils.setVisible(this, !trip.isInProgress())
            ViewUtils.setVisible(binding.cancelTripIcon, !trip.isInProgress())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View) {
                    // With no contact picker dialog, position 0 is sent.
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
            ViewUtils.setVisible(this, trip.isCallEnabled())
            ViewUtils.setVisible(binding.callDriverIcon, trip.isCallEnabled())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View) {
                    // Clicks that arrive while the activity is finishing are ignored.
                    if (this@TripActivity.isFinishing) return
                    getTripViewModel().postRoutePoints(openCallDriverDialog = false, showSnackBar = false)
                }
            })
        }
        binding.completeTripPanel.apply {
            ViewUtils.setVisible(this, trip.isInProgress())
            ViewUtils.setVisible(binding.completeTripIcon, trip.isInProgress())
            setOnClickListener(object : ThrottledClickListener(1000L) {
                override fun onViewClick(v: View) {
                    setBottomPanelVisible(true)
                    getTripAnalytics().completeTripClicked()
                    getTripViewModel().createTicketOrOpenExists()
                }
            })
        }
    }

    // Interpolates between the peek height and the full panel height by the current slide offset.
    private fun computeSheetPeekHeight(): Int {
        val peekingHeight = (bottomSheetBehavior?.peekHeight ?: 0)
        val expandedHeight = binding.bottomPanel.height
        // With peekHeight 200, bottomPanel height 800 and sheetOffset 0.5, this gives 200 + 600 *
        // 0.5 = 500. Visible legal text is added on top of that.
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

    companion object

    private fun showDoneSnackbar(message: String?, describeUrl: String?) {
        // Without a message the snackbar falls back to the "Done" string.
        val snackbar = makeSnackbar(message ?: getString(R.string.Done), Snackbar.LENGTH_LONG)?.apply {
            // A debug snackbar duration, when set, replaces LENGTH_LONG.
            getDebugManagerWrapper().getDebugSettings()?.getSnackbarDuration()?.let { setDuration(it.toLong().toInt()) }
            setAction(getString(R.string.describe)) {
                // This stops a second "extra_options" dialog from opening if the action is tapped
                // again.
                if (!isFragmentShowing("extra_options")) {
                    showFavoriteOptionsDialog(describeUrl, null, null, null, null)
                }
            }.setActionTextColor(ThemeUtils.resolveColor(this@TripActivity, R.attr.SnackActionTextColor, -1))
        }
        // The snackbar goes through SnackbarQueue, not show(), so it is shown through the shared
        // queue.
        SnackbarQueue.show(snackbar)
    }

    private fun getTripViewModel(): TripViewModel = tripViewModel.value
}
