package app.analytics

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
 * The trip screen's tracker. No events of the trip screen are known yet, so every callback
 * does nothing, except logEvent, which logs what the trip's view model names.
 */
class OrderScreenAnalytics(
    private val analytics: AnalyticsTracker,
    private val filter: OrderFilter,
) : OrderScreenCallbacks {
    override fun onMapReady() {}
    override fun onTextChanged(tag: String) {}
    override fun onSearchCancel() {}
    override fun onRouteEdited() {}
    override fun onStatusChanged(newStatus: Status?) {}
    override fun onDriverFound() {}
    override fun onOrderRated() {}
    override fun onTripCompleted() {}
    override fun onMessageCount(count: Int) {}
    override fun onRecalculate() {}
    override fun onAuctionStarted(orderId: Long?, offersCount: Int?, isAuctionEnabled: Boolean) {}
    override fun onRetryClick() {}
    override fun onPaymentOptionSelected(keyValue: KeyValue?) {}
    override fun setProgressVisible(visible: Boolean) {}
    override fun onBonusToggled(isChecked: Boolean) {}
    override fun onServicesDialogShown(context: Context, dialog: ServicesDialog?) {}
    override fun onServicesDialogCancel() {}
    override fun onOptionsSaved() {}
    override fun onOptionsCanceled() {}
    override fun onPaymentFailed() {}
    override fun onCallDriver() {}
    override fun openTripDetails(context: Context?, tripId: Long?, tripStatusCode: String?, tripDetailsStatusCode: String?) {}
    override fun onServicesOrdered(context: Context, dialog: ServicesDialog?, selected: List<Option>?, initial: List<Option>?) {}
    override fun onAuctionFinished(success: Boolean, orderId: Long?, offersCount: Int?, isAuctionEnabled: Boolean) {}
    override fun onStatusUpdated(error: Boolean, status: Status?) {}
    override fun onPermissionsResult(permissions: Array<String>, grantResults: IntArray, screen: String) {}
    override fun onBackPressed() {}
    override fun onEtaDialogCanceled() {}
    override fun onEtaDialogOrder(zoneId: Int) {}
    override fun onPayOptionsAvailable() {}
    override fun onDeclineClick(cancelOrder: Boolean, reason: Int, passengerDeclined: Boolean) {}
    override fun onAcceptClick() {}
    override fun onTripSuspend() {}
    override fun onPaymentOptionDescription() {}
    override fun onHelpClick() {}
    override fun onSwitchChanged(isChecked: Boolean) {}
    override fun onScreenOpened(screenName: String) {}
    override fun onScreenClosed(screenName: String?) {}
    override fun onPay2DriverSelected(payOption: Pay2Driver?) {}
    override fun onCallBonusClick() {}
    override fun onServicesDialogResult(context: Context, confirmed: Boolean, dialog: ServicesDialog?) {}
    override fun onServicesDialogOpened(dialog: ServicesDialog?, tripId: Long?, tariffClass: Int?) {}
    override fun onPaymentMethodChanged(paymentMethod: PaymentMethod?, tariff: Tariff?, selected: Boolean) {}
    override fun onCancelOrderClick() {}
    override fun onChatClick() {}
    override fun onShareClick() {}
    override fun onRateClick() {}
    override fun onCallbackRequest() {}
    override fun completeTripClicked() {}
    override fun destinationPanelShown() {}
    override fun driverNotFoundShown() {}
    override fun editTripClicked() {}
    /** An event the trip's view model reports, with its label and value. */
    override fun logEvent(context: Context, event: String, label: String?, value: Any?) {
        analytics.logEventWithParams(event, mapOf("label" to label.orEmpty(), "value" to value?.toString().orEmpty()))
    }
    override fun logReviewPanelShown() {}
    override fun logTripOpened(opened: Boolean, trip: Status?) {}
    override fun onDialogDismiss() {}
    override fun onReloadTariffs() {}
    override fun onSosClick() {}
    override fun onWaitTimeAdded() {}
    override fun onWaitingPanelShown(text: String?) {}
    override fun onZoomIn(screen: String) {}
    override fun onZoomOut(screen: String) {}
    override fun skipDestinationClicked() {}
    override fun specifyDestinationClicked() {}
    override fun trackCallContactSelected() {}
    override fun trackEmailReceiptRequest() {}
    override fun trackFavoriteClick() {}
    override fun trackPayCall() {}
    override fun trackPayCopy() {}
    override fun trackPaySms() {}
    override fun trackChatClick() {}
    override fun trackSpeedUpClick(servicesVisible: Boolean) {}
    override fun trackPay2Driver(pay2Driver: Pay2Driver?) {}
}
