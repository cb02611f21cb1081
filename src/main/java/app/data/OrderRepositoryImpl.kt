/*
 * Keeps the single order being put together in memory and publishes it as a StateFlow, so screens
 * can read the current order or collect each new version. Each change to the order goes through
 * update, which applies the change to a clone of the current order while holding the object's
 * lock. The clone is published only if its Gson JSON differs from the current order's JSON. Two
 * flags, legal acceptance and notifications, live in volatile fields outside the order and are
 * never published. updateComment and setPrice apply their update on a background scope and return
 * the Job, so a caller that reads order straight afterwards must join that Job first.
 */
package app.data

import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.OptionState
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.Tariff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import utils.ThreadUtils

class OrderRepositoryImpl : OrderRepository {

    private val state = MutableStateFlow(Order())
    private val gson = com.google.gson.Gson()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Both flags start as null, meaning never set, and are kept apart from the order: they are not
     * cloned, not compared and not sent through orderFlow, and clearOrder leaves them as they are.
     */
    @Volatile private var legalAccepted: Boolean? = null
    @Volatile private var notificationsEnabled: Boolean? = null

    override val orderFlow: StateFlow<Order> = state.asStateFlow()
    override val order: Order get() = state.value

    // Changes a copy of the order and publishes it when something changed: a change that sets what is
    // already there would wake every collector again (the tariff list resets the tariff on each order).
    @Synchronized
    private fun update(change: Order.() -> Unit) {
        // The lock matters because state.value is written only here: without it, two concurrent
        // updates could both clone the same old order and one change would be lost.
        val changed = state.value.clone().apply(change)
        if (gson.toJson(changed) != gson.toJson(state.value)) state.value = changed
    }

    /**
     * An order whose options are null gives an empty list here, and so do the three lists built
     * from it below.
     */
    private fun enabledOptions() = order.options.orEmpty().filter { it.stateFor(order) == OptionState.ENABLED }

    /**
     * Of the enabled options, only those with isRequired set; options then drops the selected ones
     * from this list.
     */
    override val availableOptions: List<Option> get() = enabledOptions().filter { it.isRequired }
    override val options: List<Option> get() = availableOptions.filter { !it.isSelected }
    /**
     * Only selected options whose state is not ENABLED, so this list never shares an entry with
     * availableOptions or options.
     */
    override val selectedOptions: List<Option>
        get() = order.options.orEmpty().filter { it.isSelected && it.stateFor(order) != OptionState.ENABLED }

    override fun isLegalAccepted(): Boolean? = legalAccepted
    override fun setLegalAccepted(legalAccepted: Boolean?) {
        this.legalAccepted = legalAccepted
    }

    override fun isNotificationsEnabled(): Boolean? = notificationsEnabled
    override fun setNotificationsEnabled(enabled: Boolean?) {
        notificationsEnabled = enabled
    }

    /**
     * An index at or past the end appends instead of placing: with two points, index 5 adds the
     * point as the third. An index inside the list replaces that point. A negative index reaches
     * the list's set call and throws.
     */
    override fun setPoint(index: Int, point: RoutePointResponse) = update {
        route = route.toMutableList().also { if (index < it.size) it[index] = point else it.add(point) }
    }

    override fun setRoutePoints(route: List<RoutePointResponse>) = update { this.route = route.toMutableList() }

    /**
     * An index outside the list leaves the route unchanged, so update finds equal JSON and
     * publishes nothing.
     */
    override fun removePoint(index: Int) = update {
        route = route.toMutableList().also { if (index in it.indices) it.removeAt(index) }
    }

    override fun clearPoints() = update { route = mutableListOf() }

    // the point's text (its meet point or comment), which its comment chip shows
    override fun setPointName(index: Int, name: String?) = update { route.getOrNull(index)?.comment = name }

    /**
     * The map is copied before the put, so the map the previous order holds is not written to. A
     * null point is stored under its index rather than removing the key.
     */
    override fun setServiceRoutePoint(index: Int, point: ServiceRoutePoint?) = update {
        serviceRoutePoints = HashMap(serviceRoutePoints).also { it[index] = point }
    }

    override fun setTariffs(tariffs: List<Tariff>?) = update { this.tariffs = tariffs }
    override fun setCarrier(carrier: Carrier?) = update { this.carrier = carrier }
    override fun setOptions(options: List<Option>?) = update { this.options = options?.map { it.clone() } }

    /**
     * Matches by id against the order's own options and ignores given options that the order
     * lacks. Example: with order options 1 and 2 and given [1], option 1 takes the given value,
     * and option 2 is cleared to null, or kept when keepSelection is true. A null list clears
     * every option unless keepSelection is true.
     */
    override fun applyOptions(options: List<Option>?, keepSelection: Boolean) = update {
        this.options?.forEach { option ->
            val given = options?.firstOrNull { it.id == option.id }
            if (given != null) option.updateValue(given.value) else if (!keepSelection) option.updateValue(null)
        }
    }

    override fun setPaymentMethod(paymentMethod: PaymentMethod?) = update { this.paymentMethod = paymentMethod }
    override fun setDeliveryInfo(deliveryInfo: DeliveryInfo?) = update { this.deliveryInfo = deliveryInfo }
    override fun setPhone(phone: String?) = update { this.phone = phone }

    override fun setContactInfo(name: String?, phone: String?) = update {
        addressText = name
        otherPhone = phone
    }

    override fun setRoutePoint(name: String?, phone: String?) = setContactInfo(name, phone)

    override fun setCarrierNote(carrierNote: String?) = update { this.carrierNote = carrierNote }

    override fun setGooglePayToken(token: String?) = update { googlePayToken = token }

    override fun setCoupon(coupon: String?) = update {
        date = coupon?.let { it.toLongOrNull() ?: ThreadUtils.parseDate(it, null)?.time }
    }

    override fun setDescription(description: String?) = update { this.description = description }

    override fun setReferenceIds(referenceId: String?, externalOrderId: String?) {
        update {
            refOrgId = referenceId
            deeplinkTaskId = externalOrderId
        }
    }

    /**
     * Runs on the Default dispatcher; the Job completes once the update is applied. The
     * SupervisorJob keeps one failed launch from cancelling later launches on the same scope.
     */
    override fun updateComment(comment: String?): Job = scope.launch { update { this.comment = comment } }

    override fun setPrice(price: Double): Job = scope.launch { update { this.price = price } }

    /**
     * Resets what the user typed and the option values, but keeps the route, tariffs, carrier,
     * payment method, phone, price and the two flags.
     */
    override fun clearOrder() = update {
        options = options?.map { it.clone().apply { updateValue(null) } }
        comment = null
        description = null
        otherPhone = null
        addressText = null
    }
}
