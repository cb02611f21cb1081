/*
 * Keeps a draft order in the order repository, fills it from a saved template, an intent, a deep
 * link or a past trip, checks it and sends it to the server. Every filler starts from resetState
 * and calls setTariff before it sets route points and options, because a tariff change can clear
 * the order and its points. checkOrder returns a code that submitOrder and retryOrder need, and
 * only Code100 lets them call the API. Three flags live beside the repository state:
 * creatingOrder, read by hasDelivery; repeatOrder, read by canOrder; and orderChecked, which lets
 * the options prompt appear once per reset.
 */
package app.interactor

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.text.HtmlCompat
import app.data.AuthDataRepository
import app.data.FavoritesRepository
import app.data.OrderRepository
import app.data.TripFeedRepository
import com.google.gson.Gson
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.MakeOrderResponse
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.route_meta.PointMeta
import com.priravik.priravik.struct.status.Status
import com.priravik.priravik.utils.applinks.DeepLink
import network.ApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import location.LocationCenter
import app.deeplink.DeepLinkSource
import utils.ThreadUtils
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class OrderInteractorImpl(
    private val authDataRepository: AuthDataRepository,
    private val calculateRepository: TripFeedRepository,
    private val locationCenter: LocationCenter,
    private val phoneInteractor: PhoneScreenProvider,
    private val orderRepository: OrderRepository,
    private val tripsInteractor: TripsInteractor,
    private val favoritesRepository: FavoritesRepository,
    private val tariffsInteractor: TariffRepository,
    private val paymentsInteractor: PaymentRepository,
    private val serverApi: PriravikApi
) : OrderInteractor {

    /**
     * Holders that setPoint resets when it is called with syncState set to true.
     */
    private val listeners = CopyOnWriteArrayList<ModelHolder>()

    /**
     * Set to true by createOrderFromFavorite, processIntent, handleDeepLink and restoreTrip,
     * cleared by resetState, and returned by hasDelivery.
     */
    private var creatingOrder = false
    /**
     * Returned by canOrder; resetState leaves it unchanged, so each filler and setFastOrder sets
     * it itself.
     */
    private var repeatOrder = false
    /**
     * Lets checkOrder return Code6 only on the first check after a reset while options are
     * available.
     */
    private var orderChecked = false

    /**
     * The constructor already clears the order and reloads the default tariff list, so the
     * repositories must be usable at construction time.
     */
    init {
        resetState()
    }

    override fun getOrderFlow(): StateFlow<Order> =
        orderRepository.orderFlow

    override val order: Order
        get() = orderRepository.order

    /**
     * Checks the order before it is sent.
     * @param order
     * @return the first problem found, or ERROR_100 when the order may be sent.
     */
    override suspend fun checkOrder(order: Order): ErrorCode {
        // The checks run in a fixed order and the first failure is returned. For example, a
        // missing pickup point is reported before a missing tariff.
        return withContext(Dispatchers.IO) {
            val pointMetas = getPointMetas()
            if (pointMetas != null) {
                // The index of the first missing point picks the code: index 0 gives Code10A, and
                // index 2 gives Code11.
                return@withContext if (pointMetas.first == 0) ErrorCode.Code10A else ErrorCode.Code11
            }

            // A meet point whose note is required fails when the route point at the same index has
            // no note or the index is past the end of the route.
            order.tariffs?.firstOrNull()?.routeMeta?.points?.forEachIndexed { index, meta ->
                if (meta.meetPoint?.isRequired == true
                    && order.route.getOrNull(index)?.note.isNullOrBlank()
                ) {
                    return@withContext ErrorCode.Code1
                }
            }

            if (order.tariffs.isNullOrEmpty()) {
                return@withContext ErrorCode.Code2
            }

            if (paymentsInteractor.isUnavailable(order.paymentMethod)) {
                return@withContext ErrorCode.Code3
            }

            // A blank phone is skipped. Only a partial match against the phone pattern fails; a
            // full match and any other result pass.
            if (!order.phone.isNullOrBlank()) {
                val match: PhoneFormatter.Match = phoneInteractor.getPhoneScreen().match(
                    order.phone
                )
                if (match == PhoneFormatter.Match.MatchesPartially) {
                    return@withContext ErrorCode.Code4
                }
            }

            val firstTariff = order.tariffs?.firstOrNull()
            // A comment is required only when the first tariff has a comment hint and also marks
            // the comment as required.
            if (!firstTariff?.commentHint.isNullOrBlank() && firstTariff?.isCommentRequired == true) {
                if (order.comment.isNullOrBlank()) {
                    return@withContext ErrorCode.Code5
                }
            }

            // Setting the flag before returning means the next check moves past this step, even
            // though available options remain.
            if (!orderRepository.availableOptions.isNullOrEmpty() && !orderChecked) {
                orderChecked = true
                return@withContext ErrorCode.Code6
            }

            // The options checks and the isBlocked check below read the repository's current
            // order, not the order passed in.
            if (!orderRepository.options.isNullOrEmpty()) {
                return@withContext ErrorCode.Code7
            }

            if (!orderRepository.selectedOptions.isNullOrEmpty()) {
                return@withContext ErrorCode.Code8
            }

            if (orderRepository.order.isBlocked) {
                return@withContext ErrorCode.Code200
            }

            // A consent of null is treated like false and is stored as an explicit false before
            // the code is returned.
            if (tariffsInteractor.isCarrierAvailable(firstTariff?.id) && orderRepository.isLegalAccepted() != true) {
                orderRepository.setLegalAccepted(false)
                return@withContext ErrorCode.Code9
            }

            // Applies only to drivers whose notifications are not explicitly enabled and who have
            // a pending trip.
            if (authDataRepository.isDriver() && orderRepository.isNotificationsEnabled() != true) {
                if (tripsInteractor.hasPendingTrip(true)) {
                    orderRepository.setNotificationsEnabled(false)
                    return@withContext ErrorCode.Code10B
                }
            }

            ErrorCode.Code100
        }
    }

    /** @return the server response, or null when the check did not pass. */
    override suspend fun submitOrder(order: Order, resultCheck: ErrorCode): MakeOrderResponse? {
        return withContext(Dispatchers.IO) {
            // Any result other than Code100 returns null without calling the server.
            if (resultCheck != ErrorCode.Code100)
                null
            else serverApi.placeOrder(order.toRequest())
        }
    }

    override suspend fun retryOrder(order: Order, resultCheck: ErrorCode): MakeOrderResponse? {
        return withContext(Dispatchers.IO) {
            // Uses the same gate as submitOrder but calls makeOrder instead of placeOrder.
            if (resultCheck != ErrorCode.Code100)
                null
            else serverApi.makeOrder(order.toRequest())
        }
    }

    override fun setPoint(index: Int, address: RoutePointResponse?, syncState: Boolean) {
        // The index may equal the route size, so one past the last point is accepted. Negative
        // indices, larger indices and a null address are ignored.
        if (index < 0 || address == null || order.route.size < index) {
            return
        }
        orderRepository.setPoint(index, address)
        if (syncState) {
            synchronized(listeners) {
                for (holder in listeners) {
                    holder.reset()
                }
            }
        }
    }

    override fun setPhone(phone: String?) {
        val oldPhone = orderRepository.orderFlow.value.phone
        // A change between null and empty counts as no change. For example, an old value of null
        // and a new value of "" skip the update.
        if (phone != oldPhone && (!phone.isNullOrEmpty() || !oldPhone.isNullOrEmpty())) {
            orderRepository.setPhone(phone)
        }
    }

    override fun setTexts(name: String?, phone: String?) {
        orderRepository.setContactInfo(name, phone)
    }

    override fun setCarrierNote(carrierNote: String?) {
        orderRepository.setCarrierNote(carrierNote)
    }

    override fun setNotificationsEnabled(accept: Boolean?) {
        orderRepository.setNotificationsEnabled(accept)
    }

    override fun setLegalAccepted(legalAccepted: Boolean?) {
        orderRepository.setLegalAccepted(legalAccepted)
    }

    override fun setCoupon(coupon: String?) {
        orderRepository.setCoupon(coupon)
    }

    override fun setGooglePayToken(token: String?) {
        orderRepository.setGooglePayToken(token)
    }

    override fun setRoutePoint(oldValue: String?, newValue: String?) {
        orderRepository.setRoutePoint(oldValue, newValue)
    }

    override fun setPointName(pointIndex: Int, name: String?) {
        orderRepository.setPointName(pointIndex, name)
    }

    override fun setDescription(description: String?) {
        orderRepository.setDescription(description)
    }

    override fun setPaymentMethod(paymentMethod: PaymentMethod?) {
        // A null method falls back to the payment method currently selected in the payments
        // repository.
        orderRepository.setPaymentMethod(
            paymentMethod ?: paymentsInteractor.getSelectedPaymentMethod()
        )
    }

    override fun isValid(): Boolean {
        val m = order.tariffs?.firstOrNull()
        // Returns false only when the first tariff has route meta with no points limit; no tariff
        // or no meta returns true.
        m?.routeMeta?.let {
            if (it.pointsLimit == null) {
                return false
            }
        }
        return true
    }

    override fun isOptionSelected(index: Int): Boolean {
        val m = order.tariffs?.firstOrNull()
        // without point meta only the first point needs a note
        var required = index == 0
        // The note requirement comes from the point meta when the first tariff has meta for this
        // index; otherwise the default above applies.
        m?.getPointMeta(index)?.let {
            required = it.isNoteRequired
        }
        if (required) {
            val noteEmpty = order.route.getOrNull(index)?.note.isNullOrBlank()
            if (noteEmpty) {
                return true
            }
        }
        return false
    }

    override fun selectOption(option: Option) {
        val options =
            orderRepository.order.options
        // The matching option is changed in place, and the same list is written back so the
        // repository publishes the change. When no id matches, the list is written back unchanged.
        options?.firstOrNull { it.id == option.id }?.updateValue(option.value)
        orderRepository.setOptions(options)
    }

    override fun removePoint(index: Int) {
        orderRepository.removePoint(index)
    }

    override fun setDeliveryInfo(deliveryInfo: DeliveryInfo?) {
        orderRepository.setDeliveryInfo(deliveryInfo)
    }

    override fun getDeliveryInfo(): DeliveryInfo? =
        order.deliveryInfo

    override fun getSelectedOptions(): List<Option> =
        orderRepository.selectedOptions

    override fun getOptions(): List<Option> =
        orderRepository.options

    override fun getAvailableOptions(): List<Option> =
        orderRepository.availableOptions

    override fun clearOrder() {
        orderRepository.clearOrder()
    }

    override fun parseDate(timezone: String?): Date? {
        return orderRepository.orderFlow.value.date?.let { Date(it) }
    }

    /**
     * Sets selected tariff from list of all tariffs.
     *
     * @param tariffs If null, tariffs are looked up by the order's tariff ids.
     * @param carrier If null, the carrier of the first tariff is used.
     * @param initialization If false, the previously selected options are applied again.
     */
    override fun setTariff(
        tariffs: List<Tariff>?,
        carrier: Carrier?,
        initialization: Boolean
    ) {
        // Tariffs are looked up by the order's tariff ids only when the caller passes null.
        val tariffList = tariffs ?: tariffsInteractor.getTariffsByIds(order.tariffIds)
        // The old tariffs are captured before setTariffs replaces them, because the comparison
        // below needs both lists.
        val initialTariffs = orderRepository.order.tariffs
        orderRepository.setTariffs(tariffList)

        val diffResult = Tariff.isSame(
            tariffList,
            initialTariffs
        )
        if (!diffResult) {
            // the old points are dropped when either tariff has one of these route types
            val newTariff = tariffList.firstOrNull()
            val oldTariff = initialTariffs?.firstOrNull()
            if (newTariff?.isFixedRoute == true || oldTariff?.isFixedRoute == true
                || newTariff?.isWithoutRoute == true || oldTariff?.isWithoutRoute == true
            ) {
                // Points are cleared after the new tariffs are stored, so callers must set route
                // points only after setTariff.
                clearOrder()
                clearPoints()
            }
        }

        var localCarrier = carrier
        // With carriers disabled, the carrier stored in the order is left untouched.
        if (ThreadUtils.isCarriersEnabled()) {
            if (localCarrier == null && tariffList.isNotEmpty()) {
                localCarrier = tariffsInteractor.getCarrierOfTariff(tariffList.first())
            }
            orderRepository.setCarrier(localCarrier)
        }

        applyTariffOptions(tariffList.firstOrNull(), localCarrier, initialization)
    }

    private fun applyTariffOptions(
        tariff: Tariff?,
        carrier: Carrier?,
        initialization: Boolean
    ) {
        var localCarrier = carrier
        val tariffOptions: List<Option>? =
            if (ThreadUtils.isCarriersEnabled()) {
                // The carrier is looked up again here because applyTariffOptions is passed the
                // already resolved carrier, which can still be null.
                if (localCarrier == null && tariff != null) {
                    localCarrier = tariffsInteractor.getCarrierOfTariff(tariff)
                }
                localCarrier?.options
            } else {
                // copies of the tariff's options
                tariff?.let {
                    val options = arrayListOf<Option>()
                    it.options?.forEach { opt -> options.add(opt.clone()) }
                    options
                }
            }

        // On initialization the tariff's options replace the order's options. Otherwise the
        // order's current options are saved first and applied again on top of the new list,
        // keeping the selection.
        if (initialization) {
            orderRepository.setOptions(tariffOptions)
        } else {
            val orderOptions = orderRepository.order.options
            orderRepository.setOptions(tariffOptions)
            applyOptions(orderOptions)
        }
    }

    override fun setOptions(options: List<Option>) {
        orderRepository.setOptions(options)
    }

    private fun applyOptions(options: List<Option>?, keepSelection: Boolean = true) {
        orderRepository.applyOptions(options, keepSelection)
    }

    /**
     * Fills the order from a saved template.
     *
     * A template with a non-zero type only sets its first point as the point
     * at [pickupIndex]; any other template replaces the whole order.
     */
    override suspend fun createOrderFromFavorite(
        templateId: Long,
        pickupIndex: Int?
    ) {
        withContext(Dispatchers.IO) {
            // An unknown template id leaves the order as it is.
            val template: Template = favoritesRepository.getFavorite(templateId) ?: return@withContext
            if (template.type != 0) {
                // A null pickup index targets the first point. An empty template route passes
                // null, so setPoint ignores the call, but repeatOrder is still set.
                setPoint(
                    pickupIndex ?: 0,
                    template.route.firstOrNull()
                )
                repeatOrder = true
                return@withContext
            }
            resetState()

            creatingOrder = true

            // The tariff goes first because setTariff can clear the order and points; the route,
            // options, payment, comment, phone and coupon come after it.
            setTariff(
                tariffsInteractor.filterTariffs(
                    tariffsInteractor.getCategories(), template.tariffIds
                ), null
            )
            setDeliveryInfo(template.deliveryInfo)
            setRoutePoints(template.route)
            applyOptions(template.options)

            setPaymentMethod(
                paymentsInteractor.getPaymentMethodById(
                    template.paymentMethodId, template.paymentAccountId
                )
            )
            updateComment(template.comment)
            setPhone(
                null
            )
            setCoupon(
                null
            )

            repeatOrder = true
        }
    }

    override fun setFastOrder(fastOrder: Boolean) {
        // Only changes the value that canOrder returns.
        repeatOrder = fastOrder
    }

    override suspend fun processIntent(intent: Intent) {
        withContext(Dispatchers.IO) {
            resetState()
            // A tariff extra that is not a number makes toInt throw inside runCatching, so the
            // tariff from resetState stays.
            intent.getStringExtra("tariff")?.let { tariffr ->
                runCatching {
                    val tariff = tariffsInteractor.filterTariffs(
                        tariffsInteractor.getCategories(),
                        listOf(tariffr.toInt())
                    )
                    setTariff(tariff, null)
                }
            }
            repeatOrder = true
            creatingOrder = true
            setCoupon(
                intent.getStringExtra("date")
            )
            intent.getStringExtra("points")?.let {
                var points: List<RoutePointResponse>? = null
                try {
                    // The type token keeps the list's element type so Gson builds
                    // RoutePointResponse objects.
                    points = Gson().fromJson(
                        it,
                        object : ApiCall<List<RoutePointResponse>>() {}.type
                    )
                    points?.forEach { point ->
                        point?.normalize()
                    }
                } catch (e: Exception) {
                    // malformed points are ignored
                }

                // When parsing fails, points stays null and the route left by resetState is kept.
                points?.let { p ->
                    setRoutePoints(
                        p
                    )
                }
            }
            setReferenceIds(
                intent.getStringExtra("refOrgId"),
                intent.getStringExtra("refOrderId")
            )
        }
    }

    private fun setReferenceIds(referenceId: String?, externalOrderId: String?) {
        orderRepository.setReferenceIds(
            referenceId,
            externalOrderId
        )
    }

    /**
     * The method does not make any checks regarding points.
     *
     * Use this method with care.
     */
    fun setRoutePoints(route: List<RoutePointResponse>) {
        orderRepository.setRoutePoints(route)
    }

    override fun updateComment(comment: String?): Job? {
        val oldComment = orderRepository.orderFlow.value.comment
        if (comment != oldComment && (!comment.isNullOrEmpty() || !oldComment.isNullOrEmpty())) {
            return orderRepository.updateComment(comment)
        }
        return null
    }

    /**
     * Fills the order from a deep link.
     *
     * 1. Clear current state.
     * 2. Set the tariff by its id or by the tag of its category.
     * 3. Add the date and the route to the order.
     * 4. Add refOrgId & refOrderId to the order.
     */
    override suspend fun handleDeepLink(context: Context, data: Uri, source: DeepLinkSource) {
        withContext(Dispatchers.IO) {
            // setup preorder state
            resetState()

            repeatOrder = true
            creatingOrder = true

            // load points
            val deepLink: DeepLink = when (source) {
                DeepLinkSource.GOOGLE -> {
                    val location = locationCenter.lastLocation ?: locationCenter.requestLocation()
                    DeepLink.AddressRouteLink(data, context, location)
                }
                DeepLinkSource.TAXIMAXIM -> DeepLink.CompactRouteLink(data)
                DeepLinkSource.DEFAULT -> DeepLink.CoordinatesRouteLink(data)
            }
            // set tariff
            deepLink.tariffId?.let {
                val tariff = tariffsInteractor.filterTariffs(
                    tariffsInteractor.getCategories(), listOf(it)
                )
                setTariff(tariff, null)
            } ?: run {
                // try to find the tariff by the category tag.
                val category = deepLink.tag?.let { tag ->
                    tariffsInteractor.getCategoryByCode(tag)
                }
                category?.tariff?.let { categoryTariff ->
                    val tariff = tariffsInteractor.filterTariffs(
                        tariffsInteractor.getCategories(), listOf(categoryTariff.id)
                    )
                    setTariff(tariff, null)
                }
            }
            // The link's date is stored through setCoupon, and only when present.
            deepLink.date?.let { setCoupon(it) }

            // Null points from the link are dropped before the route is stored.
            setRoutePoints(deepLink.routePoints.filterNotNull())
            setReferenceIds(deepLink.clientId, deepLink.orderId)
        }
    }

    /**
     * Finds the first required route point that is still empty.
     *
     * When the tariff has no point meta, the first point is required, and the
     * second one too unless the tariff's route type is 1.
     *
     * @return Pair of point index to its meta, or null when nothing is missing.
     */
    override fun getPointMetas(): Pair<Int, PointMeta?>? {
        val order = order
        val tariff = order.tariffs?.firstOrNull()
        val metaData = tariff?.routeMeta
        val points = order.route
        val metas = metaData?.points
        // With metas, the first required point that has no default address and no route point at
        // its index is returned. For metas [required, optional, required] and a route of one
        // point, the result is index 2 with the third meta.
        if (metas != null) {
            for (i in metas.indices) {
                val point = metas[i]
                if (point.isRequired && point.defaultAddress
                        .isNullOrEmpty() && points.getOrNull(i) == null
                ) {
                    return Pair(i, point)
                }
            }
        } else {
            if (points.firstOrNull() == null) {
                return Pair(0, null)
            }
            if (points.getOrNull(1) == null) {
                val firstTariff = tariff
                // With no tariff, routeType is null rather than 1, so a route of one point still
                // reports index 1 as missing.
                if (firstTariff?.routeType != 1) {
                    return Pair(1, null)
                }
            }
        }
        return null
    }

    /**
     * @param trip The trip to copy into the order.
     * @param repeat If false, the route is reversed.
     */
    override suspend fun restoreTrip(trip: Status?, repeat: Boolean) {
        withContext(Dispatchers.IO) {
            // A null trip returns before resetState, so the current order stays intact.
            trip ?: return@withContext
            resetState()
            repeatOrder = true
            creatingOrder = true

            val points = trip.route.toMutableList()
            // For example, a route A, B, C becomes C, B, A when repeat is false.
            if (!repeat) {
                points.reverse()
            }

            setTariff(
                tariffsInteractor.filterTariffs(
                    tariffsInteractor.getCategories(), trip.tariffIds
                ), null
            )
            setDeliveryInfo(trip.deliveryInfo)
            setRoutePoints(points)
            applyOptions(trip.options, true)
            setPaymentMethod(
                paymentsInteractor.getPaymentMethodById(
                    trip.paymentMethodId,
                    trip.paymentAccountId
                )
            )
            // The description is used only when the trip has no comment. HTML markup is stripped
            // with the legacy parsing mode, flag 0.
            val comment = trip.comment ?: trip.description
            updateComment(
                comment?.let { HtmlCompat.fromHtml(it, 0).toString() }
            )
            setPhone(trip.phone)
            setCoupon(null)
        }
    }

    /**
     * Resets the order and all its properties.
     */
    override fun resetState() {
        // The flags are cleared first. The tariff list is then reloaded before clearOrder and the
        // field resets, because setTariff itself can clear the order.
        orderChecked = false
        creatingOrder = false
        calculateRepository.reset()
        orderRepository.order.clear()

        clearPoints()
        resetTariffList()
        clearOrder()
        setPaymentMethod(
            null
        )
        setReferenceIds(null, null)
        updateComment(null)
        setPhone(null)
        setCoupon(null)
        setCarrierNote(null)
        setLegalAccepted(null)
        setNotificationsEnabled(null)
    }

    fun clearPoints() {
        orderRepository.clearPoints()
    }

    fun resetTariffList() {
        // Passing null ids to the repository lets it choose the default tariffs; the call uses the
        // default initialization setting of setTariff.
        setTariff(tariffsInteractor.getTariffsByIds(null), null)
    }

    /**
     * This method allows to update current order initial price.
     *
     * @param price New price.
     * @return job at which we are setting the price or null if the price can't be parsed.
     */
    override fun updatePrice(price: String): Job? {
        return runCatching {
            orderRepository.setPrice(price.toDouble())
        }.getOrNull()
    }

    override fun swapPoints(index: Int, targetIndex: Int) {
        val points = orderRepository.orderFlow.value.route.toMutableList()
        // Equal, negative or out-of-range indices leave the route unchanged.
        if (index == targetIndex || index < 0 || targetIndex < 0 ||
            index >= points.size || targetIndex >= points.size
        ) {
            return
        }

        points.getOrNull(index)?.let {
            // The point is moved, not swapped. For example, [A, B, C] with index 0 and target 2
            // becomes [B, C, A].
            points.removeAt(index)
            points.add(targetIndex, it)
            setRoutePoints(points)
        }
    }

    override fun getCarrierId(): Int?
        {
            val order = getOrderFlow().value
            val tariffMeta = order.tariffs?.firstOrNull()?.routeMeta
            var index: Int? = null
            // The loop does not stop at the first match, so the last required meet point with a
            // blank note wins. For example, if points 1 and 3 both lack notes, the result is 3; if
            // none do, it is null.
            tariffMeta?.points?.forEachIndexed { i, meta ->
                if (meta.meetPoint?.isRequired == true && order.route.getOrNull(i)?.note
                        .isNullOrBlank()
                ) {
                    index = i
                }
            }

            return index
        }

    override fun getPointCount(): Int {
        // Falls back to 0 when there is no tariff, no route meta or no limit.
        return order.tariffs?.firstOrNull()?.routeMeta?.pointsLimit ?: 0
    }

    override fun hasDelivery(): Boolean {
        return creatingOrder
    }

    override fun canOrder(): Boolean {
        return repeatOrder
    }

    override suspend fun repeatTrip(tripId: Long, repeat: Boolean) {
        val trip = tripsInteractor.getTrip(tripId)
        // A result that is not a Status becomes null, and restoreTrip then does nothing.
        restoreTrip(trip as? Status, repeat)
    }
}
