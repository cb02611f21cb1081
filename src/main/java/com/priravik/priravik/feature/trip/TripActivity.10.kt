package com.priravik.priravik.feature.trip

import android.animation.Animator
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import calls.CallDialog
import com.carto.core.MapPos
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SuccessActionType
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.CallMethodResponse
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.ui.widgets.CustomMapView
import com.priravik.priravik.ui.widgets.TypefacedChip
import contacts.ContactPickerDialog
import app.binding.ActivityTripBinding
import app.dialog.OptionsDialog
import events.TripEvent
import app.extensions.BooleanUtils
import app.extensions.EventTracker
import app.extensions.ViewUtils
import app.ui.FontManager
import geo.GeoUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import ui.ThrottledClickListener
import ui.meetpoint.MeetPointDialog
import payment.PayToDriverDialog
import rating.RatingDialog
import utils.DimensionUtils
import utils.OptionUtils

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener,
    CancelContract.CancelListener,
    RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener,
    CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {
    companion object {

        private fun onPositiveReviewClick(activity: TripActivity, view: View) {
            // ReviewPanel is recorded as shown before the rating panel is removed.
            activity.tripViewModel.addShownPanel("ReviewPanel")
            activity.removeRatingPanel()
        }

        private fun onServiceChipClick(activity: TripActivity, dialog: ServicesDialog, view: View) {
            // A false result means the click was not handled as an order, so the dialog is shown.
            // A true result is reported as ordered services.
            if (activity.tripViewModel.handleServiceButtonClick(dialog, activity).not()) {
                activity.bottomSheetBehavior?.let {
                    // The sheet only grows from collapsed, so an already expanded sheet is never
                    // shrunk.
                    if (it.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    }
                }
                activity.showServicesDialog(dialog, listShown = false, seatsShown = false)
            } else activity.tripAnalytics.onServicesOrdered(
                dialog,
                activity.tripViewModel.trip.id,
                activity.tripViewModel.trip.idList()?.firstOrNull()
            )
        }
    }


    private lateinit var binding: ActivityTripBinding

    private lateinit var intentLauncher: ActivityResultLauncher<Intent>

    private var focusPos: MapPos? = null

    private var wasZoomed: Boolean = false

    private var animator: Animator? = null

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var mapView: CustomMapView? = null

    // Whether the camera has already been moved to the route
    private var isRouteVisible: Boolean = false

    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000) {
        override fun onViewClick(view: View?) {
            tripViewModel.sendTripStatus(repeat)
        }
    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000) {
        override fun onViewClick(view: View?) {
            refreshRoutePoints()
            tripViewModel.sendLike(like)
        }
    }

    private var bottomSheet: Job? = null

    private var servicesDialog: ServicesDialog? = null

    /**
     * Class to track user`s behavior with bottomSheet
     *
     */
    private inner class BehaviorCallback : BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Any state change cancels animationJob. Only the settled collapsed, expanded and
            // hidden states are reported, so dragging, settling and half-expanded are not.
            animationJob?.cancel()
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.STATE_HIDDEN ->
                    tripAnalytics.onBottomSheetState(bottomSheet.tag, newState)
                else -> Unit
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Content padding is recomputed on every slide step so it tracks the sheet
            // continuously.
            updateContentPadding()
        }
    }

    private var snackbar2: Snackbar? = null

    private lateinit var bottomSheetCallback: BehaviorCallback

    private fun focusOnCurrentLocation(animate: Boolean) {
        if (!wasZoomed) {
            val map = mapView
            if (map != null) {
                // Zoom 17 is applied instantly. Refocusing takes 0.3 s when animated and is
                // instant otherwise.
                setZoomLevel(17.0)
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

    private fun fillRoutePoints(points: List<RoutePointResponse?>) {
        binding.routePointsContainer.removeAllViews()
        // Measuring with 0 (UNSPECIFIED) specs gives the panel's natural size before layout. The
        // explicit layout width is used only when it is positive and narrower than that. For
        // example, a width of 200 against a measured 260 gives 200, while MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) fall back to the measured width.
        binding.routePanel.measure(0, 0)
        val width =
            if (binding.routePanel.layoutParams.width > 0 && binding.routePanel.layoutParams.width < binding.routePanel.measuredWidth) binding.routePanel.layoutParams.width else binding.routePanel.measuredWidth
        val routeContainerHeight = binding.routePanel.measuredHeight
        var currentHeight = 0
        points.forEachIndexed { index, routePointResponse ->
            val childView = View.inflate(this@TripActivity, R.layout.simple_route_point_layout, null)
            val title = childView.findViewById<TextView>(R.id.point_text)
            title.text =
                routePointResponse?.getTitle(authPresenter.lastProfile().getCity()?.id)
            FontManager.setMedium(title)

            val imageView = childView.findViewById<View>(R.id.point_icon) as ImageView
            // The first point gets the "from" colour and every later point gets the "to" colour.
            val colorRes = if (index == 0) R.color.IconFromPoint else R.color.IconToPoint
            imageView.setColorFilter(ContextCompat.getColor(this, colorRes))
            //block to find and fill in route point comment if available
            val comment = childView.findViewById<TextView>(R.id.point_comment)
            val isPlainTariff = tripViewModel.tariff?.isDelivery() ?: false
            // For a delivery tariff every point's comment is read as a "from" comment; otherwise
            // only the first point's is.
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

            // Only rows that start while the running height is within the panel's measured height
            // get measured, the extra end padding and new layout params. With a height of 120 and
            // rows of 50, rows start at 0, 50 and 100 and are padded, but the fourth starts at 150
            // and is added unchanged.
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

    private class SnackbarActions(
        private val response: SuccessDoubleMessageResponse,
        val silentCall: Boolean
    ) : PriravikToast.ActionCallback<BaseActivity2?> {
        override fun run(activity: BaseActivity2?) {
            (activity as TripActivity).tripViewModel.BSDialogShown(false)
            if (silentCall) activity.subscribeForCallDriverResult()
            if (response.isPositive()) {
                when (response.successActionType()) {
                    null -> {}
                    SuccessActionType.BOOKED_ON_PASSENGER ->
                        (activity.getString(R.string.AddToBlackListCall))
                            .format(activity.readableDriverName)
                            .also {
                                activity.tripViewModel.addEcho(
                                    activity.getString(R.string.User),
                                    it,
                                    System.currentTimeMillis()
                                )
                            }
                }
            } else when (response.successActionType()) {
                null -> {}
                SuccessActionType.REFRESH_ORDERS -> {
                    // This screen finishes before the main screen opens with active and preorder
                    // trips.
                    activity.finish()
                    CoreManager.getInstance().openScreen(
                        MainActivity::class.java,
                        intArrayOf(
                            TripState.ACTIVE.value(),
                            TripState.PREORDER.value()
                        ),
                        activity
                    )
                }
                SuccessActionType.BOOKED_ON_DRIVER ->
                    activity.tripViewModel.addShownPanel(BlackListErrorPanel::class.java.name)
            }
        }
    }

    private fun showDoubleMessage(response: SuccessDoubleMessageResponse, silent: Boolean) =
        showSnackbar(
            response.getMessage(),
            actionCallback = SnackbarActions(response, silent)
        )

    private fun bindServiceChip(chip: TypefacedChip, dialog: ServicesDialog) {
        val text = dialog.getTitle(this)
        chip.text = text
        chip.contentDescription = text
        if (dialog.isHighlighted()) {
            chip.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.Accent))
            // A highlighted chip has no stroke; a normal chip has a 1 dp stroke.
            chip.chipStrokeWidth = DimensionUtils.dpToPx(this, 0)
            chip.setTextColor(ContextCompat.getColor(this, R.color.TextColorOverAccent))
        } else {
            chip.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.ServiceButtonBackground))
            chip.chipStrokeWidth = DimensionUtils.dpToPx(this, 1)
        }
        ViewUtils.visible(chip)
        chip.setOnClickListener { onServiceChipClick(this@TripActivity, dialog, it) }
    }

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

    private fun showCallError(response: CallMethodResponse) =
        response.uri?.takeIf { it.isNotBlank() }?.let {
            tripAnalytics.trackCall()
            EventTracker.open(this, response.uri).onFailure {
                showSnackbar(getString(R.string.ProgramErrorMsg), -1)
            }
        }

    override fun onTicketTypeSelected(type: KeyValue) {
        tripViewModel.onTicketTypeSelected(type)
    }

    private fun bindServiceButtons(services: List<ServicesDialog>?) {
        (services?.takeIf(List<ServicesDialog>::isNotEmpty)?.first()).let { service ->
            if (service == null) {
                ViewUtils.gone(binding.servicesButton1)
                binding.servicesButton1.setOnClickListener(null)
            } else if (service.getTitle(this).isNullOrBlank()) {
                ViewUtils.gone(binding.servicesButton1)
                binding.servicesButton1.setOnClickListener(null)
                showServicesDialog(service, listShown = false, seatsShown = true)
            } else bindServiceChip(binding.servicesButton1, service)
        }
        // Button 2 needs at least two services; a null or single-item list hides it. Hidden
        // buttons also lose their click listener.
        services?.takeIf { it.size > 1 }?.let { bindServiceChip(binding.servicesButton2, it[1]) }
            ?: run {
                ViewUtils.gone(binding.servicesButton2)
                binding.servicesButton2.setOnClickListener(null)
            }
    }

    override fun meetPointSelected(id: Int, meetPoint: String, lat: String?, lon: String?) {
        tripViewModel.setMeetPoint(id, meetPoint)
    }

    override fun onPositive(instance: OptionsDialog, which: Int) {
        tripAnalytics.onServicesDialogShown(this, servicesDialog)
        // servicesDialog is cleared only after analytics has read it.
        servicesDialog = null
        instance.dismiss()
    }

    override fun onNeutral(instance: OptionsDialog, which: Int) {
        tripAnalytics.showServiceOptions(
            this, servicesDialog,
            tripViewModel.trip.selectedOptions(), instance.getOptions()
        )
        servicesDialog = null
        val options = OptionUtils.mergeOptions(
            tripViewModel.trip.selectedOptions(),
            instance.getOptions()
        )
        // A null merge result is passed on as an empty list.
        tripViewModel.setServices(options ?: emptyList())
        instance.dismiss()
    }


    override fun onMapCreated() {
        super.onMapCreated()
        // wasZoomed is set only here, so focusOnCurrentLocation keeps applying zoom 17 until the
        // map has been created.
        if (!wasZoomed) {
            wasZoomed = true
            setZoomLevel(17.0)
            mapView?.setZoom(zoomLevel.toFloat(), 0f)
        }
        // isRouteVisible makes the camera move to the route only once per activity. Fitting bounds
        // needs both ends; with only one end, or when route focus is disabled, focusOnRoute() runs
        // at once.
        if (!isRouteVisible && (startLocation != null || endLocation != null)) {
            isRouteVisible = true
            if (!BooleanUtils.isTrue(tripViewModel.trip.routeFocusDisabled()) && startLocation != null && endLocation != null) {
                fitMapToBounds()
                bottomSheet = lifecycleScope.b {
                    // The fitted bounds stay on screen for 4000 ms before the map refocuses on the
                    // route.
                    delay(4000)
                    focusOnRoute(1f, true)
                }
            } else focusOnRoute()
        }
    }

    override fun onMapStateChanged(animate: Boolean) {
        super.onMapStateChanged(animate)
        locationCenter.getLocation()?.let {
            // The map follows the user's location only while there is no car marker with a
            // non-empty position and no start location.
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

    override fun onErrorMessage(message: String?) =
        showMessage(if (message.isNullOrEmpty()) getString(R.string.ProgramErrorMsg) else message)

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
                        // The cached contact is removed before calling, so it is used at most
                        // once. methods must be non-empty, because first() throws on an empty
                        // list.
                        memoryCache.remove("CALL_CONTACT")
                        val response = it.methods.first()
                        tripViewModel.callTo(it.contact, response.type)
                        showCallError(response)
                    }
            }
        }
    }

    override fun onEventReceived(event: TripEvent?, data: Any?) {
        // Each event is handled 500 ms later on the content layout's queue rather than
        // immediately.
        binding.contentLayout.postDelayed({
            onTripEvent(event, data)
        }, 500)
    }
}
