/*
 * Turns each trip-screen callback into one analytics event named after the callback, with every
 * argument made text by log before it reaches the tracker. Context arguments are never sent.
 * onStatusChanged sends marks as the route's point count minus one, so a three-point route gives
 * "2"; when OrderFilter refuses the route, a null pair is passed in its place. logEvent is the one
 * callback whose event name comes from its caller.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderFilter
import android.content.Context
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

/**
 * The trip screen's tracker: each callback is an event of its own name, with its arguments as the
 * event's params (null ones left out); logEvent logs what the trip's view model names.
 */
class OrderScreenAnalytics(
    private val analytics: AnalyticsTracker,
    private val filter: OrderFilter,
) : OrderScreenCallbacks {
    /**
     * Callbacks without arguments log only the event name, with no params added.
     */
    override fun onMapReady() = log("onMapReady")
    override fun onTextChanged(tag: String) = log("onTextChanged", "tag" to tag)
    override fun onSearchCancel() = log("onSearchCancel")
    override fun onRouteEdited() = log("onRouteEdited")
    // The trip's route goes with it (as the order event's marks) only once all its points are set, as
    // the order screen's filter decides for the price.
    override fun onStatusChanged(newStatus: Status?) = log("onStatusChanged", "status" to newStatus?.statusCode,
        "tripId" to newStatus?.id, if (filter.isRevenueShown(newStatus?.route)) "marks" to newStatus?.route?.size?.minus(1) else null)
    override fun onDriverFound() = log("onDriverFound")
    override fun onOrderRated() = log("onOrderRated")
    override fun onTripCompleted() = log("onTripCompleted")
    /**
     * Int values go through toString, so a count of 3 is sent as "3".
     */
    override fun onMessageCount(count: Int) = log("onMessageCount", "count" to count)
    override fun onRecalculate() = log("onRecalculate")
    /**
     * Nullable ids and counts stay null after log's conversion instead of becoming the text
     * "null"; isAuctionEnabled is always present, as "true" or "false".
     */
    override fun onAuctionStarted(orderId: Long?, offersCount: Int?, isAuctionEnabled: Boolean) = log("onAuctionStarted", "orderId" to orderId, "offersCount" to offersCount, "isAuctionEnabled" to isAuctionEnabled)
    override fun onRetryClick() = log("onRetryClick")
    /**
     * A null keyValue makes both key and value null.
     */
    override fun onPaymentOptionSelected(keyValue: KeyValue?) = log("onPaymentOptionSelected", "key" to keyValue?.key, "value" to keyValue?.value)
    override fun setProgressVisible(visible: Boolean) = log("setProgressVisible", "visible" to visible)
    override fun onBonusToggled(isChecked: Boolean) = log("onBonusToggled", "isChecked" to isChecked)
    /**
     * Only the dialog's code is sent, not the dialog itself.
     */
    override fun onServicesDialogShown(context: Context, dialog: ServicesDialog?) = log("onServicesDialogShown", "dialog" to dialog?.code)
    override fun onServicesDialogCancel() = log("onServicesDialogCancel")
    override fun onOptionsSaved() = log("onOptionsSaved")
    override fun onOptionsCanceled() = log("onOptionsCanceled")
    override fun onPaymentFailed() = log("onPaymentFailed")
    override fun onCallDriver() = log("onCallDriver")
    override fun openTripDetails(context: Context?, tripId: Long?, tripStatusCode: String?, tripDetailsStatusCode: String?) = log("openTripDetails", "tripId" to tripId, "tripStatusCode" to tripStatusCode, "tripDetailsStatusCode" to tripDetailsStatusCode)
    /**
     * Option lists become their ids joined by commas: ids 3 and 7 give "3,7", an empty list gives
     * "", and a null list stays null.
     */
    override fun onServicesOrdered(context: Context, dialog: ServicesDialog?, selected: List<Option>?, initial: List<Option>?) = log("onServicesOrdered", "dialog" to dialog?.code, "selected" to selected?.joinToString(",") { it.id.toString() }, "initial" to initial?.joinToString(",") { it.id.toString() })
    /**
     * The same params as onAuctionStarted, with the outcome added first as "true" or "false".
     */
    override fun onAuctionFinished(success: Boolean, orderId: Long?, offersCount: Int?, isAuctionEnabled: Boolean) = log("onAuctionFinished", "success" to success, "orderId" to orderId, "offersCount" to offersCount, "isAuctionEnabled" to isAuctionEnabled)
    /**
     * The error flag is sent even when status is null, in which case the status and trip id params
     * are null.
     */
    override fun onStatusUpdated(error: Boolean, status: Status?) = log("onStatusUpdated", "error" to error, "status" to status?.statusCode, "tripId" to status?.id)
    /**
     * Both arrays are joined in order, so permissions and grantResults line up by position; one
     * granted and one denied permission give "0,-1".
     */
    override fun onPermissionsResult(permissions: Array<String>, grantResults: IntArray, screen: String) = log("onPermissionsResult", "permissions" to permissions.joinToString(","), "grantResults" to grantResults.joinToString(","), "screen" to screen)
    override fun onBackPressed() = log("onBackPressed")
    override fun onEtaDialogCanceled() = log("onEtaDialogCanceled")
    override fun onEtaDialogOrder(zoneId: Int) = log("onEtaDialogOrder", "zoneId" to zoneId)
    override fun onPayOptionsAvailable() = log("onPayOptionsAvailable")
    /**
     * reason is an Int and goes out as its decimal text.
     */
    override fun onDeclineClick(cancelOrder: Boolean, reason: Int, passengerDeclined: Boolean) = log("onDeclineClick", "cancelOrder" to cancelOrder, "reason" to reason, "passengerDeclined" to passengerDeclined)
    override fun onAcceptClick() = log("onAcceptClick")
    override fun onTripSuspend() = log("onTripSuspend")
    override fun onPaymentOptionDescription() = log("onPaymentOptionDescription")
    override fun onHelpClick() = log("onHelpClick")
    override fun onSwitchChanged(isChecked: Boolean) = log("onSwitchChanged", "isChecked" to isChecked)
    /**
     * onScreenOpened takes a non-null name, while onScreenClosed accepts null and then sends a
     * null screen param.
     */
    override fun onScreenOpened(screenName: String) = log("onScreenOpened", "screen" to screenName)
    override fun onScreenClosed(screenName: String?) = log("onScreenClosed", "screen" to screenName)
    /**
     * Only the option's title identifies it in the event.
     */
    override fun onPay2DriverSelected(payOption: Pay2Driver?) = log("onPay2DriverSelected", "title" to payOption?.title)
    override fun onCallBonusClick() = log("onCallBonusClick")
    override fun onServicesDialogResult(context: Context, confirmed: Boolean, dialog: ServicesDialog?) = log("onServicesDialogResult", "confirmed" to confirmed, "dialog" to dialog?.code)
    override fun onServicesDialogOpened(dialog: ServicesDialog?, tripId: Long?, tariffClass: Int?) = log("onServicesDialogOpened", "dialog" to dialog?.code, "tripId" to tripId, "tariffClass" to tariffClass)
    /**
     * The payment method is sent as the result of its code() call and the tariff as its id.
     */
    override fun onPaymentMethodChanged(paymentMethod: PaymentMethod?, tariff: Tariff?, selected: Boolean) = log("onPaymentMethodChanged", "method" to paymentMethod?.code(), "tariff" to tariff?.id, "selected" to selected)
    override fun onCancelOrderClick() = log("onCancelOrderClick")
    override fun onChatClick() = log("onChatClick")
    override fun onShareClick() = log("onShareClick")
    override fun onRateClick() = log("onRateClick")
    override fun onCallbackRequest() = log("onCallbackRequest")
    override fun completeTripClicked() = log("completeTripClicked")
    override fun destinationPanelShown() = log("destinationPanelShown")
    override fun driverNotFoundShown() = log("driverNotFoundShown")
    override fun editTripClicked() = log("editTripClicked")
    /** An event the trip's view model reports, with its label and value. */
    override fun logEvent(context: Context, event: String, label: String?, value: Any?) {
        // Unlike log, both params are always present: a null label or value becomes an empty
        // string, and value is made text with toString, so 5 gives "5".
        analytics.logEventWithParams(event, mapOf("label" to label.orEmpty(), "value" to value?.toString().orEmpty()))
    }
    override fun logReviewPanelShown() = log("logReviewPanelShown")
    /**
     * The same status fields as onStatusUpdated, with the opened flag in place of the error flag.
     */
    override fun logTripOpened(opened: Boolean, trip: Status?) = log("logTripOpened", "opened" to opened, "status" to trip?.statusCode, "tripId" to trip?.id)
    override fun onDialogDismiss() = log("onDialogDismiss")
    override fun onReloadTariffs() = log("onReloadTariffs")
    override fun onSosClick() = log("onSosClick")
    override fun onWaitTimeAdded() = log("onWaitTimeAdded")
    override fun onWaitingPanelShown(text: String?) = log("onWaitingPanelShown", "text" to text)
    override fun onZoomIn(screen: String) = log("onZoomIn", "screen" to screen)
    override fun onZoomOut(screen: String) = log("onZoomOut", "screen" to screen)
    override fun skipDestinationClicked() = log("skipDestinationClicked")
    override fun specifyDestinationClicked() = log("specifyDestinationClicked")
    override fun trackCallContactSelected() = log("trackCallContactSelected")
    override fun trackEmailReceiptRequest() = log("trackEmailReceiptRequest")
    override fun trackFavoriteClick() = log("trackFavoriteClick")
    override fun trackPayCall() = log("trackPayCall")
    override fun trackPayCopy() = log("trackPayCopy")
    override fun trackPaySms() = log("trackPaySms")
    override fun trackChatClick() = log("trackChatClick")
    override fun trackSpeedUpClick(servicesVisible: Boolean) = log("trackSpeedUpClick", "servicesVisible" to servicesVisible)
    override fun trackPay2Driver(pay2Driver: Pay2Driver?) = log("trackPay2Driver", "title" to pay2Driver?.title)

    /**
     * Each pair's value is made text with toString, null staying null, and a null pair is passed
     * on as null for AnalyticsParams.addParams to handle. A fresh LinkedHashMap is given on each
     * call, so no params carry over between events.
     */
    private fun log(event: String, vararg params: Pair<String, Any?>?) =
        analytics.logEventWithParams(event, AnalyticsParams.addParams(LinkedHashMap(), *params.map { it?.let { (name, value) -> name to value?.toString() } }.toTypedArray()))
}
