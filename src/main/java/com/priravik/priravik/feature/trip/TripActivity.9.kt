package com.priravik.priravik.feature.trip

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.feature.trip.wait_driver_offer.WaitDriverOffersViewModel
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.OrderPayment
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.ui.widgets.MapPosResolver
import app.dialog.OptionsDialog
import ui.ThrottledClickListener
import ui.controls.ToastHelper
import jb.RatingDialog
import kb.ContactPickerDialog
import utils.ThreadUtils
import kotlinx.coroutines.launch
import lb.CallDialog
import app.binding.ActivityTripBinding
import nb.OrderEvent
import ob.PayToDriverDialog
import oc.GeoUtils
import pa.ServiceOptionsDialog
import app.ui.FontManager
import ta.MapController
import ui.meetpoint.MeetPointDialog
import app.extensions.BooleanUtils
import app.extensions.disableView
import app.extensions.hide
import app.extensions.isVisible
import app.extensions.setViewBackgroundColor
import app.extensions.show

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener, CancelContract.CancelListener,
        RatingDialog.RatingListener, PayToDriverDialog.PayToDriverListener, MeetPointDialog.Listener,
        CallDialog.CallDialogListener, ContactPickerDialog.ContactPickerListener {

    private var mapView: MapPosResolver? = null
    private var reviewPanelView: ViewGroup? = null
    private var infoPanel: ViewGroup? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var mapController: MapController? = null
    private lateinit var binding: ActivityTripBinding

    private var driverCentering = false

    private lateinit var intentLauncher: ActivityResultLauncher<Intent>

    inner class RepeatClickListener(private val repeat: Boolean) : ThrottledClickListener(1000) {
        override fun onViewClick(v: View) {
            getTripViewModel().sendTripStatus(repeat)
        }
    }

    inner class LikeClickListener(private val like: Boolean) : ThrottledClickListener(1000) {
        override fun onViewClick(v: View) {
            refreshRoutePoints()
            getTripViewModel().reviewTrip(like)
        }
    }

    private fun bindPayments(list: List<OrderPayment>?) {
        // More than one payment shows the list. A single payment shows only its title in
        // paymentText. Null or empty hides comment, label and list.
        if (list != null && list.size > 1) {
            binding.commentText.text = getTripViewModel().getTrip().comment
            if (getTripViewModel().getTrip().comment.isNullOrBlank()) {
                hide(binding.commentText)
                hide(binding.commentLabel)
            } else {
                show(binding.commentText)
                show(binding.commentLabel)
            }
            show(binding.commentText)
            hide(binding.paymentText)
            show(binding.paymentsList)

            // The adapter is created once and kept. Later calls only push the new list through
            // setPoints.
            if (mapController == null) {
                mapController = MapController(list)
                binding.paymentsList.layoutManager = object : LinearLayoutManager(this) {
                    override fun n(): Boolean {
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

        // Measuring with UNSPECIFIED gives the container's natural width, before any cap from the
        // previous pass applies.
        binding.paymentsContainer.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        )
        // This is the row width from its last layout pass. A row that has not been laid out yet
        // reads 0, and then no cap is applied.
        val availableWidth = binding.paymentsRow.measuredWidth
        if (availableWidth > 0) {
            // The payments block takes at most half of the row
            val halfWidth = availableWidth / 2

            if (binding.paymentsContainer.measuredWidth > halfWidth) {
                binding.paymentsContainer.layoutParams.width = halfWidth
            } else {
                binding.paymentsContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            binding.paymentsContainer.requestLayout()
        }
    }

    /**
     * Alpha 0 keeps the children in the layout, so nothing shifts when they are revealed again.
     */
    private fun showLoader() {
        (binding.contentContainer as? ViewGroup)?.let { container ->
            for (i in 0 until container.childCount) {
                container.getChildAt(i).alpha = 0f
            }
        }
        // The loader cannot be dismissed by the user. It stays until code hides it.
        binding.loader.loader.setCancelable(false)
        binding.loader.loader.show(this)
    }

    private fun bindCallButton(visible: Boolean, email: String?) {
        if (visible) {
            show(binding.callContainer)
            binding.callButton.setOnClickListener(object : ThrottledClickListener(1000) {
                override fun onViewClick(v: View) {
                    promptReceiptEmail(email)
                }
            })
        } else {
            // Clearing the listener drops the captured email while the button is hidden.
            hide(binding.callContainer)
            binding.callButton.setOnClickListener(null)
        }
    }

    private fun showOptionsDialog(repeat: Boolean, primaryText: String?, secondaryText: String?,
                                  list: List<Option>?, options: DeliveryInfo?) {
        // The title depends on repeat. A null option list is passed as an empty ArrayList, and a
        // non-null one is copied into a new ArrayList.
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

    private fun showReviewPanel() {
        // Once the positive-review panel has been shown, infoPanel is set, so the review panel is
        // never inflated again.
        if (infoPanel == null) {
            // The container holds one panel at a time, so earlier views are removed before
            // inflating.
            binding.panelContainer.removeAllViews()
            tripAnalytics.logReviewPanelShown()
            reviewPanelView = LayoutInflater.from(this).inflate(R.layout.fragment_review_panel, binding.panelContainer, true) as ViewGroup?
            setViewBackgroundColor(
                    reviewPanelView?.findViewById<View>(R.id.review_panel),
                    ThreadUtils.getThemeColor(this, R.attr.BackgroundDialogPanel, 0)
            )
            // Tapping the panel body dismisses it. The like and dislike buttons have their own
            // listeners.
            reviewPanelView?.setOnClickListener { onReviewPanelDismissed(this, it) }
            FontManager.setRegular(reviewPanelView?.findViewById<TextView>(R.id.review_label))

            reviewPanelView?.findViewById<ImageView>(R.id.positive_button)?.setOnClickListener(LikeClickListener(true))
            reviewPanelView?.findViewById<ImageView>(R.id.negative_button)?.setOnClickListener(LikeClickListener(false))
        }
    }

    private fun isPayInfoVisible(pay2Driver: Pay2Driver?): Boolean {
        return isVisible(binding.payInfo) || isVisible(binding.payButtonContainer)
    }

    private fun showPositiveReviewPanel() {
        binding.panelContainer.removeAllViews()
        // Assigning infoPanel here is what blocks later showReviewPanel calls.
        infoPanel = LayoutInflater.from(this)
                .inflate(R.layout.fragment_positive_review, binding.panelContainer, true) as ViewGroup?
        setViewBackgroundColor(
                infoPanel?.findViewById<View>(R.id.root_layout),
                ThreadUtils.getThemeColor(this, R.attr.BackgroundDialogPanel, 0)
        )
        infoPanel?.setOnClickListener { onPositiveReviewPanelClick(this, it) }

        val reviewText = infoPanel?.findViewById<TextView>(R.id.review_text)
        val llButtons = infoPanel?.findViewById<ViewGroup>(R.id.llButtons)
        reviewText?.setText(R.string.thank_you_for_your_positive_review)
        // The positive panel shows only the thank-you text, with no buttons.
        hide(llButtons)

        launch {
            // The in-app review flow starts only when the manager reports it available. Its
            // callbacks do nothing.
            if (inAppReviewManager.checkAvailability()) {
                inAppReviewManager.initialize(this@TripActivity, {}, {})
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

    /**
     * These helpers take the activity explicitly and reach its private members on its behalf.
     */
    companion object {
        fun getBottomSheetBehavior(activity: TripActivity) = activity.bottomSheetBehavior

        fun getWaitDriverOffersViewModel(activity: TripActivity): WaitDriverOffersViewModel =
            activity.getWaitDriverOffersViewModel()

        fun getTripViewModel(activity: TripActivity): TripViewModel =
            activity.getTripViewModel()

        fun reloadTrip(activity: TripActivity) {
            activity.reloadTrip()
        }

        fun setPanelVisible(activity: TripActivity, visible: Boolean) {
            activity.panelVisible = visible
        }
        fun setBottomPanelVisible(activity: TripActivity, visible: Boolean) {
            activity.bottomPanelVisible = visible
        }

        private fun initSheetIfNeeded(activity: TripActivity) {
            // The map view is set up only once, and only while the activity is alive.
            if (activity.mapView == null) {
                if (activity.isAlive) activity.setupMapView()
            }
        }

        suspend fun handleTrackOrder(activity: TripActivity, trackOrder: TrackOrder) {
            activity.handleTrackOrder(trackOrder)
        }

        fun updateButtonsState(activity: TripActivity, called: Boolean, playShake: Boolean) {
            activity.updateFavoriteButton(called, playShake)
        }

        fun updateBanner(activity: TripActivity, show: Boolean, text: String?) {
            activity.setStatusIcon(show, text)
        }

        fun clearOverlay(activity: TripActivity) {
            activity.clearOverlay()
        }

        fun handleOrderEvent(activity: TripActivity, orderEvent: OrderEvent?) {
            activity.reload(orderEvent)
        }

        fun startActivitySafely(activity: TripActivity, intent: Intent?) = activity.startActivitySafely(intent)
        private fun onReviewPanelDismissed(activity: TripActivity, view: View) {
            // This records the panel as shown in the view model and drops the inflated view
            // reference.
            activity.getTripViewModel().addShownPanel("ReviewPanel")
            activity.binding.panelContainer.removeAllViews()
            activity.reviewPanelView = null
        }

        private fun onCloseClick(activity: TripActivity, view: View) {
            // This only acts when a last location exists and is not empty. Otherwise the tap does
            // nothing.
            if (activity.lastLocation != null && !GeoUtils.isLocationEmpty(activity.lastLocation)) {
                // The view is disabled so repeated taps do not restart centering.
                disableView(view)
                activity.driverCentering = true
                activity.focusOnCurrentLocation(false)
                activity.panelControl?.isActive = true
                activity.bottomSheetBehavior?.T0(4)
            }
        }

        private fun onBackClick(activity: TripActivity, view: View) {
            activity.onBackPressed()
        }

        private fun onPlateCopyClick(activity: TripActivity, view: View) {
            // Any failure while reaching or writing the clipboard is swallowed, and no toast is
            // shown.
            runCatching {
                val clipboard = ContextCompat.getSystemService(activity, ClipboardManager::class.java)
                // Blank or non-text views copy nothing.
                if (clipboard != null) {
                    (view as? TextView)
                            ?.text
                            ?.toString()
                            ?.takeIf { it.isNotBlank() }
                            ?.let {
                                // The copied text may contain a placeholder for the car plate
                                clipboard.setPrimaryClip(ClipData.newPlainText("text", it.replace("#plate#", activity.getTripViewModel().getTrip().plate ?: "")))
                                ToastHelper.showToast(activity, R.string.copied_text, false)
                            }
                }
            }
        }
    }
}
