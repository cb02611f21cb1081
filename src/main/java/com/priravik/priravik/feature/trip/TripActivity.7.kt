package com.priravik.priravik.feature.trip

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import call.CallDialog
import ui.ThrottledClickListener
import com.carto.core.MapPos
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.trip.cancel.CancelContract
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.StringExtension
import contacts.ContactPickerDialog
import app.binding.ActivityTripBinding
import app.dialog.BottomSheetInputDialog
import app.dialog.OptionsDialog
import app.extensions.ViewUtils
import app.ui.FontManager
import ui.controls.ErrorLinkMovementMethod
import ui.meetpoint.MeetPointDialog
import options.ServiceOptionsDialog
import payment.PayToDriverDialog
import app.account.storage.PictureType
import rating.RatingDialog
import tasks.Job
import utils.DimensionUtils
import utils.SnackbarQueue

class TripActivity : TripBaseActivity(), OptionsDialog.OptionsListener,
    CancelContract.CancelListener,
    RatingDialog.RatingListener,
    PayToDriverDialog.PayToDriverListener,
    MeetPointDialog.Listener,
    CallDialog.CallDialogListener,
    ContactPickerDialog.ContactPickerListener {
    private lateinit var binding: ActivityTripBinding

    private var overlayView: View? = null

    private var dialogView: ViewGroup? = null

    private var reviewPanelView: ViewGroup? = null

    private var infoPanel: ViewGroup? = null

    private var bottomSheet: Job? = null
    private var snackbar2: Snackbar? = null

    companion object

    /**
     * All panels share panelContainer, so this clears whatever it holds, not only this panel. It
     * does nothing unless this panel's reference is set. The view model then rebuilds the status
     * panels.
     */
    private fun removeDriverPanel() {
        if (dialogView != null) {
            binding.panelContainer.removeAllViews()
            dialogView = null
            getTripViewModel().updateStatusPanels(this)
        }
    }

    /**
     * Same rule as removeDriverPanel: it clears the shared container only when a rating panel is
     * tracked.
     */
    private fun removeRatingPanel() {
        if (reviewPanelView != null) {
            binding.panelContainer.removeAllViews()
            reviewPanelView = null
            getTripViewModel().updateStatusPanels(this)
        }
    }

    /**
     * Same rule as removeDriverPanel: it clears the shared container only when an info panel is
     * tracked.
     */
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
            binding.tvInfo.setText(StringExtension.fromHtml(text))
            ViewUtils.show(binding.tvInfo)
        } else {
            ViewUtils.hide(binding.tvInfo)
        }
    }

    /**
     * Reserves 64dp at the bottom while the trip is active or bottom buttons show, so content can
     * scroll clear of them. Otherwise the bottom padding is reset to 0.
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
     * Runs only for an active trip. The panel slides down by its own height and fades out over 150
     * ms before being hidden. An inactive trip leaves the panel unchanged.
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

    inner class RepeatClickListener(private val repeat: Boolean) :
        ThrottledClickListener(1000) {

        public override fun onViewClick(view: View?) {
            getTripViewModel().sendTripStatus(repeat)
        }
    }

    inner class LikeClickListener(private val like: Boolean) :
        ThrottledClickListener(1000) {

        public override fun onViewClick(view: View?) {
            refreshRoutePoints()
            getTripViewModel().reviewTrip(this.like)
        }
    }

    private fun setDriverPhoto(bitmap: Bitmap?) {
        if (bitmap != null) {
            binding.ivDriverPhoto.setImageBitmap(bitmap)
            ViewUtils.show(binding.driverPhotoContainer)

            // Setting a new photo replaces any earlier click listener on the container.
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


    private fun updateOffer(offer: WaitDriverOffer?) {
        if (offer == null) {
            ViewUtils.hide(binding.waitDriverOffer.root)
        } else {
            // Tracked on every call with a non-null offer, so repeated status updates report it
            // again.
            waitDriverOfferAnalytics.trackOfferShown(getTripViewModel().getTrip().id)

            binding.waitDriverOffer.tvOfferTitle.setText(offer.title)
            binding.waitDriverOffer.tvOfferDescription.setText(offer.description)
            ViewUtils.show(binding.waitDriverOffer.root)
        }
    }

    private fun updateStatus(newTrip: Status) {

        val plate = newTrip.plate
        // A missing plate is looked up under "" in the picture cache. This variant carries the
        // plate picture, while statusMessage below is built without one.
        val string1 = newTrip.getStatus(
            this,
            pictureCache.getBitmap(
                plate?.number ?: "",
                PictureType.PRIMARY
            )
        )

        val string2: String?
        val details = newTrip.secondaryStatus
        // Whether secondaryStatusText is shown depends on secondaryStatus, not on the text itself.
        string2 = if (!details.isNullOrBlank()) {
            newTrip.secondaryStatusText
        } else {
            null
        }

        val statusMessage = newTrip.getStatus(this, null).toString()
        showStatusMessage(newTrip.statusCode, string2, string1, statusMessage)

        // Only the "ENTERED" state blinks. Every other state, including null, stops it.
        setBlinking(newTrip.statusCode.equals("ENTERED"))

        val driver = newTrip.driverPhoto
        // A non-null driverPhoto with a blank url leaves the current photo as it is. Only a null
        // driverPhoto hides the order banner, and it does not touch the photo view.
        if (driver != null) {
            val photo = driver.url
            if (!photo.isNullOrBlank()) {
                setDriverPhoto(pictureCache.getBitmap(driver.url, PictureType.TEMP))
            }
        } else {
            hideOrderBanner()
        }

        setInfoText(newTrip.infoMessage)
    }

    /**
     * Clearing the reference makes a second call a no-op.
     */
    private fun dismissSnackbar() {
        snackbar2?.let {
            SnackbarQueue.dismiss(it)
            snackbar2 = null
        }
    }


    private fun updateDetails(
        commentSender: String?,
        commentCourier: String?,
        dicPriceComments: String?,
        shoppingGoods: String?,
        isBoxPrice: Boolean
    ) {
        // Blank strings count as absent. The details container shows if any of the four has
        // content.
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
            // Text is cleared when hidden so stale content does not return on the next show.
            binding.tvPriceComments.setText("")
        }

        if (hasShoppingGoods) {
            ViewUtils.show(binding.ivShoppingGoods)
            ViewUtils.show(binding.tvShoppingGoods)
            // isBoxPrice only picks the icon. The goods text is the same either way.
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
            // Same <font> stripping as the sender comment.
            binding.tvCommentCourier.setText(
                StringExtension.fromHtml(
                    (commentCourier ?: "").replace("<font[^>]*>".toRegex(), "")
                        .replace("</font>", "")
                )
            )
            // Only the courier comment gets this movement method.
            binding.tvCommentCourier.setMovementMethod(ErrorLinkMovementMethod.getInstance())
        } else {
            ViewUtils.hide(binding.ivCommentCourier)
            ViewUtils.hide(binding.tvCommentCourier)
            binding.tvCommentCourier.setText("")
        }
    }

    private fun showEmailReceiptDialog(currentEmail: String?) {
        // Tracked even when the activity is finishing and no dialog appears.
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
                        // A blank confirmation sends nothing.
                        if (!value.isBlank()) {
                            getTripViewModel().sendReceipt(value)
                        }
                    }
                })
            dialog.showAllowingStateLoss(supportFragmentManager, BaseActivity2.dialogTag())
        }
    }

    private var focusPos: MapPos? = null

    private fun showFavoriteOptionsDialog(
        text: String?,
        dicPriceComments: String?,
        shoppingGoods: String?,
        selectedOptionsList: List<Option>?,
        deliveryInfo: DeliveryInfo?
    ) {
        // Declared before the dialog so the result listener can capture it. It is assigned below,
        // before the dialog is shown, so the listener reads the title typed at confirm time. If
        // the header has no etInput, the favorite gets an empty title.
        var etInput: EditText? = null
        // Options count if the list is non-empty or either text is non-empty. Empty-but-not-blank
        // text such as "  " still counts. Example: an empty list with dicPriceComments "x" gives
        // true.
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
                    // Only the options list and deliveryInfo from the dialog are passed on. The
                    // title comes from the header input.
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

        // The divider separates the title from the options, so it is hidden when there are none.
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
}
