/*
 * Declares the contract for building and submitting an order: a current order exposed both as a
 * value and as a StateFlow, setters for route points, tariff, options, payment, texts and flags,
 * and suspending steps that check, submit or retry it. Orders can also be filled from favorites,
 * past trips, deep links or intents. Submission takes an ErrorCode, so a check is expected to run
 * before it.
 */
package app.interactor

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkSource
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.MakeOrderResponse
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.route_meta.PointMeta
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import java.util.Date

interface OrderInteractor {

    val order: Order

    /**
     * A null result means no error code was produced for the order.
     */
    suspend fun checkOrder(order: Order): ErrorCode?

    suspend fun submitOrder(order: Order, resultCheck: ErrorCode): MakeOrderResponse?

    fun setOptions(options: List<Option>)

    /**
     * With the default reset of true, a caller that passes only tariffs and a carrier gets the
     * reset behaviour.
     */
    fun setTariff(tariffs: List<Tariff>?, selectedTariff: Carrier?, reset: Boolean = true)

    fun parseDate(timezone: String?): Date?

    fun isValid(): Boolean

    suspend fun handleDeepLink(context: Context, deepLink: Uri, type: DeepLinkSource)

    fun getPointCount(): Int

    fun getPointMetas(): Pair<Int?, PointMeta?>?

    fun setFastOrder(fastOrder: Boolean)

    fun setDeliveryInfo(deliveryInfo: DeliveryInfo?)

    fun getDeliveryInfo(): DeliveryInfo?

    fun hasDelivery(): Boolean

    fun isOptionSelected(index: Int): Boolean

    fun selectOption(option: Option)

    fun canOrder(): Boolean

    /**
     * targetPosition defaults to null when the caller gives no position.
     */
    suspend fun createOrderFromFavorite(favoriteId: Long, targetPosition: Int? = null)

    fun setLegalAccepted(legalAccepted: Boolean?)

    fun removePoint(pointIndex: Int)

    fun getOptions(): List<Option>

    fun setPhone(phone: String?)

    fun setTexts(first: String?, second: String?)

    fun setCarrierNote(carrierNote: String?)

    fun setNotificationsEnabled(accept: Boolean?)

    fun setRoutePoint(text: String?, translation: String?)

    fun setPaymentMethod(paymentMethod: PaymentMethod?)

    fun setCoupon(coupon: String?)

    /** The Google Pay token the order is paid with. */
    fun setGooglePayToken(token: String?)

    fun getSelectedOptions(): List<Option>

    /**
     * Lets observers collect order changes instead of reading the order property once.
     */
    fun getOrderFlow(): StateFlow<Order>

    /**
     * Returns the started Job, or null, so a caller can wait on or cancel the update.
     */
    fun updateComment(comment: String?): Job?

    fun setDescription(text: String?)

    fun clearOrder()

    fun setPointName(pointIndex: Int, name: String?)

    suspend fun processIntent(intent: Intent)

    /**
     * Takes the same arguments as submitOrder, including an ErrorCode from a prior check.
     */
    suspend fun retryOrder(order: Order, resultCheck: ErrorCode): MakeOrderResponse?

    fun getAvailableOptions(): List<Option>

    fun updatePrice(price: String): Job?

    fun swapPoints(fromIndex: Int, toIndex: Int)

    fun getCarrierId(): Int?

    suspend fun repeatTrip(tripId: Long, repeat: Boolean)

    fun resetState()

    suspend fun restoreTrip(trip: Status?, repeat: Boolean)

    /**
     * clear defaults to false, so plain calls only set the point.
     */
    fun setPoint(position: Int, point: RoutePointResponse?, clear: Boolean = false)
}
