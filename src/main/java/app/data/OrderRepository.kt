package app.data

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.Tariff
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

/**
 * The order being made: every change publishes a new copy of it on [orderFlow].
 */
interface OrderRepository {
    val orderFlow: StateFlow<Order>
    /** The current order (the last value of [orderFlow]). */
    val order: Order

    /** The required options of the tariff, offered once before the first order. */
    val availableOptions: List<Option>
    /** The required options not chosen yet. */
    val options: List<Option>
    /** The chosen options that cannot be had any more. */
    val selectedOptions: List<Option>

    fun isLegalAccepted(): Boolean?
    fun setLegalAccepted(legalAccepted: Boolean?)
    fun isNotificationsEnabled(): Boolean?
    fun setNotificationsEnabled(enabled: Boolean?)

    /** Puts the point at the index; the index after the last point appends it. */
    fun setPoint(index: Int, point: RoutePointResponse)
    fun setRoutePoints(route: List<RoutePointResponse>)
    fun removePoint(index: Int)
    fun clearPoints()
    fun setPointName(index: Int, name: String?)
    /** Puts a service point (e.g. a terminal of an airport) at the index of the route. */
    fun setServiceRoutePoint(index: Int, point: ServiceRoutePoint?)

    fun setTariffs(tariffs: List<Tariff>?)
    fun setCarrier(carrier: Carrier?)
    fun setOptions(options: List<Option>?)
    /** Puts the values of the given options on the order's options with the same id. */
    fun applyOptions(options: List<Option>?, keepSelection: Boolean)
    fun setPaymentMethod(paymentMethod: PaymentMethod?)
    fun setDeliveryInfo(deliveryInfo: DeliveryInfo?)
    fun setPhone(phone: String?)
    /** Who else rides: name and phone. */
    fun setContactInfo(name: String?, phone: String?)
    fun setRoutePoint(name: String?, phone: String?)
    fun setCarrierNote(carrierNote: String?)
    /** The time of a pre-order, as links and intents give it ("yyyy-MM-dd HH:mm:ss" or ms). */
    fun setCoupon(coupon: String?)
    fun setGooglePayToken(token: String?)
    fun setDescription(description: String?)
    fun setReferenceIds(referenceId: String?, externalOrderId: String?)
    fun updateComment(comment: String?): Job
    fun setPrice(price: Double): Job
    /** Clears the order's fields the user filled, keeping its route and tariffs. */
    fun clearOrder()
}
