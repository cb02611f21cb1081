/*
 * Declares the hooks that the order and trip screens call, covering map and search, auctions,
 * payment, services dialogs, rating, permissions and trip actions. Most hooks carry no data.
 * Nullable parameters such as statuses, dialogs, ids and contexts may arrive as null. The block
 * after the trip-screen comment adds that screen's callbacks to the same interface, so an
 * implementer must provide both sets.
 */
package app.analytics

import android.content.Context
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

interface OrderScreenCallbacks {

    fun onMapReady()

    fun onTextChanged(tag: String)

    fun onSearchCancel()

    fun onRouteEdited()

    fun onStatusChanged(newStatus: Status?)

    fun onDriverFound()

    fun onOrderRated()

    fun onTripCompleted()

    fun onMessageCount(count: Int)

    fun onRecalculate()

    /**
     * orderId and offersCount are nullable, while isAuctionEnabled is always given.
     * onAuctionFinished passes the same three values plus a success flag.
     */
    fun onAuctionStarted(
        orderId: Long?,
        offersCount: Int?,
        isAuctionEnabled: Boolean,
    )

    fun onRetryClick()

    fun onPaymentOptionSelected(keyValue: KeyValue?)

    fun setProgressVisible(visible: Boolean)

    fun onBonusToggled(isChecked: Boolean)

    fun onServicesDialogShown(
        context: Context,
        dialog: ServicesDialog?,
    )

    fun onServicesDialogCancel()

    fun onOptionsSaved()

    fun onOptionsCanceled()

    fun onPaymentFailed()

    fun onCallDriver()

    /**
     * Takes two separate status codes, one for the trip and one for its details, alongside a
     * context and trip id that are all nullable.
     */
    fun openTripDetails(
        context: Context?,
        tripId: Long?,
        tripStatusCode: String?,
        tripDetailsStatusCode: String?,
    )

    /**
     * Receives both the selected and the initial option lists, and either may be null.
     */
    fun onServicesOrdered(
        context: Context,
        dialog: ServicesDialog?,
        selected: List<Option>?,
        initial: List<Option>?,
    )

    fun onAuctionFinished(
        success: Boolean,
        orderId: Long?,
        offersCount: Int?,
        isAuctionEnabled: Boolean,
    )

    /**
     * The error flag and the status arrive together, and status may be null even when error is
     * false.
     */
    fun onStatusUpdated(error: Boolean, status: Status?)

    /**
     * permissions and grantResults are the parallel arrays of an Android permission result, with
     * the screen name added.
     */
    fun onPermissionsResult(permissions: Array<String>, grantResults: IntArray, screen: String)

    fun onBackPressed()

    fun onEtaDialogCanceled()

    fun onEtaDialogOrder(zoneId: Int)

    fun onPayOptionsAvailable()

    /**
     * Takes three separate inputs: whether the order is cancelled, a reason code, and whether the
     * passenger declined.
     */
    fun onDeclineClick(cancelOrder: Boolean, reason: Int, passengerDeclined: Boolean)

    fun onAcceptClick()

    fun onTripSuspend()

    fun onPaymentOptionDescription()

    fun onHelpClick()

    fun onSwitchChanged(isChecked: Boolean)

    /**
     * onScreenOpened requires a name, while onScreenClosed below accepts null.
     */
    fun onScreenOpened(screenName: String)

    fun onScreenClosed(screenName: String?)

    fun onPay2DriverSelected(payOption: Pay2Driver?)

    fun onCallBonusClick()

    fun onServicesDialogResult(context: Context, confirmed: Boolean, dialog: ServicesDialog?)

    fun onServicesDialogOpened(dialog: ServicesDialog?, tripId: Long?, tariffClass: Int?)

    fun onPaymentMethodChanged(paymentMethod: PaymentMethod?, tariff: Tariff?, selected: Boolean)

    fun onCancelOrderClick()

    fun onChatClick()

    fun onShareClick()

    fun onRateClick()

    fun onCallbackRequest()

    // The trip screen's own callbacks.

    fun completeTripClicked()

    fun destinationPanelShown()

    fun driverNotFoundShown()

    fun editTripClicked()

    /**
     * This is a generic event hook. Label and value are both nullable, and value is untyped.
     */
    fun logEvent(context: Context, event: String, label: String?, value: Any?)

    fun logReviewPanelShown()

    fun logTripOpened(opened: Boolean, trip: Status?)

    fun onDialogDismiss()

    fun onReloadTariffs()

    fun onSosClick()

    fun onWaitTimeAdded()

    fun onWaitingPanelShown(text: String?)

    fun onZoomIn(screen: String)

    fun onZoomOut(screen: String)

    fun skipDestinationClicked()

    fun specifyDestinationClicked()

    fun trackCallContactSelected()

    fun trackEmailReceiptRequest()

    fun trackFavoriteClick()

    fun trackPayCall()

    fun trackPayCopy()

    fun trackPaySms()

    fun trackChatClick()

    fun trackSpeedUpClick(servicesVisible: Boolean)

    /**
     * This names Pay2Driver in full, but it is the same imported type that onPay2DriverSelected
     * takes.
     */
    fun trackPay2Driver(pay2Driver: com.priravik.priravik.struct.status.Pay2Driver?)
}
