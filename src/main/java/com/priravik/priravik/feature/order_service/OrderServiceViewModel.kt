package com.priravik.priravik.feature.order_service

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.AuthDataRepository
import app.dialog.TimeWheelDialog
import app.extensions.isTrue
import app.interactor.AuthRepository
import app.interactor.ErrorCode
import app.interactor.OrderInteractor
import app.interactor.PaymentMethodsListener
import app.interactor.PaymentRepository
import app.interactor.TripPriceCalculator
import app.interactor.ValueProcessor
import app.model.CalculateDataset
import app.model.OrderCreateResult
import app.model.OrderMessage
import com.google.android.gms.wallet.PaymentData
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.IdentityRequirements.IdentityPlace
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.route_meta.RoutePoint
import googlepay.GooglePayUtils
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import tripmodel.OptionsDataset
import ui.controls.SingleLiveEvent
import utils.DateFormats
import utils.postOrSetValue

/**
 * The service order form: route, tariff, options, comment and phone, time, payment method and
 * price, and placing the order. Works on the order held by [orderInteractor].
 */
class OrderServiceViewModel(
    private val orderInteractor: OrderInteractor,
    private val checkOrderInteractor: ValueProcessor,
    private val authRepository: AuthRepository,
    private val authDataRepository: AuthDataRepository,
    private val calculateInteractor: TripPriceCalculator,
    private val paymentsInteractor: PaymentRepository
) : CoroutineViewModel(), PaymentMethodsListener {

    private val authorizedMutable = MutableLiveData<Boolean>()
    val authorizedLiveData: LiveData<Boolean> get() = authorizedMutable
    private val firstTariffRequiredMutable = MutableLiveData<Boolean>()
    val firstTariffRequiredLiveData: LiveData<Boolean> get() = firstTariffRequiredMutable
    private val routePointsMutable = MutableLiveData<Pair<List<RoutePoint>, Map<Int, ServiceRoutePoint>>>()
    val routePointsLiveData: LiveData<Pair<List<RoutePoint>, Map<Int, ServiceRoutePoint>>> get() = routePointsMutable
    private val loadingPointIndexMutable = MutableLiveData<Int>()
    val loadingPointIndex: LiveData<Int> get() = loadingPointIndexMutable
    private val meetPointPanelIndexMutable = SingleLiveEvent<Int>()
    val meetPointPanelIndex: LiveData<Int> get() = meetPointPanelIndexMutable
    private val detailsCountMutable = MutableLiveData<Int>()
    val detailsCount: LiveData<Int> get() = detailsCountMutable
    private val createOrderDeniedMutable = MutableLiveData<Boolean>()
    val createOrderDenied: LiveData<Boolean> get() = createOrderDeniedMutable
    private val deniedRoutePointMutable = MutableLiveData<RoutePointResponse?>()
    val deniedRoutePoint: LiveData<RoutePointResponse?> get() = deniedRoutePointMutable
    private val firstLoadingMutable = MutableLiveData<Boolean>()
    val firstLoading: LiveData<Boolean> get() = firstLoadingMutable
    private val titleMutable = MutableLiveData<String?>()
    val title: LiveData<String?> get() = titleMutable
    private val optionsMutable = MutableLiveData<OptionsDataset>()
    val options: LiveData<OptionsDataset> get() = optionsMutable
    private val additionalOptionsMutable = MutableLiveData<OptionsDataset>()
    val additionalOptions: LiveData<OptionsDataset> get() = additionalOptionsMutable
    private val paymentLoadingMutable = MutableLiveData<Boolean>()
    val paymentLoading: LiveData<Boolean> get() = paymentLoadingMutable
    private val paymentMethodMutable = MutableLiveData<PaymentMethod?>()
    val paymentMethodLiveData: LiveData<PaymentMethod?> get() = paymentMethodMutable
    private val orderTimeMutable = MutableLiveData<Pair<String?, String?>>()
    val orderTime: LiveData<Pair<String?, String?>> get() = orderTimeMutable
    private val priceLoadingMutable = MutableLiveData<Boolean>()
    val priceLoading: LiveData<Boolean> get() = priceLoadingMutable
    private val calculationMutable = MutableLiveData<CalculateDataset?>()
    val calculation: LiveData<CalculateDataset?> get() = calculationMutable
    private val orderErrorMutable = SingleLiveEvent<OrderMessage?>()
    val orderError: LiveData<OrderMessage?> get() = orderErrorMutable
    private val orderCreatedMutable = SingleLiveEvent<OrderCreateResult?>()
    val orderCreated: LiveData<OrderCreateResult?> get() = orderCreatedMutable
    private val identityRequiredMutable = SingleLiveEvent<IdentityRequirements?>()
    val identityRequired: LiveData<IdentityRequirements?> get() = identityRequiredMutable
    private val identityConfirmRequiredMutable = SingleLiveEvent<Unit>()
    val identityConfirmRequired: LiveData<Unit> get() = identityConfirmRequiredMutable
    private val priceConfirmationRequiredMutable = SingleLiveEvent<Unit>()
    val priceConfirmationRequired: LiveData<Unit> get() = priceConfirmationRequiredMutable

    /** The order as it stands (points, service points, tariffs) for analytics and the route views. */
    val routeMeta: Order
        get() = orderInteractor.order

    private var appContext: Context? = null
    private var commentSaved = false
    private var calculateJob: Job? = null
    /** The price came with a warning (no sure price), and whether the rider was asked to order at it. */
    private var priceWarning = false
    private var priceAsked = false

    /** Shows the order on every change, in the screen's [scope]; network loads wait for [refresh]. */
    fun init(context: Context, scope: CoroutineScope) {
        appContext = context.applicationContext
        firstLoadingMutable.postOrSetValue(true)
        orderInteractor.getOrderFlow().onEach { showOrder(context, it) }.launchIn(scope)
    }

    fun onLifecycleEvent(context: Context, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> paymentsInteractor.registerListener(this)
            Lifecycle.Event.ON_STOP -> paymentsInteractor.unregisterListener(this)
            else -> Unit
        }
    }

    override fun onPaymentMethods(arrayList: List<PaymentMethod>?) {
        paymentMethodMutable.postOrSetValue(orderInteractor.order.paymentMethod)
    }

    private fun showOrder(context: Context?, order: Order) {
        authorizedMutable.postOrSetValue(authRepository.isAuthorized())
        // Until a tariff is chosen the form shows only the tariff list.
        firstTariffRequiredMutable.postOrSetValue(order.tariffs.isNullOrEmpty())
        val tariff: Tariff? = order.tariffs?.firstOrNull()
        titleMutable.postOrSetValue(tariff?.name)
        routePointsMutable.postOrSetValue(Pair(order.routePoints(""), order.serviceRoutePoints))
        // The first point still without an address, -1 when every point has one.
        loadingPointIndexMutable.postOrSetValue(order.route.indexOfFirst { it == null })
        optionsMutable.postOrSetValue(OptionsDataset(tariff?.options, order.options))
        additionalOptionsMutable.postOrSetValue(OptionsDataset(tariff?.services, order.options))
        // Chosen options plus a comment and another rider's phone, each counted once.
        detailsCountMutable.postOrSetValue(
            (order.options?.count { !it.value.isNullOrEmpty() } ?: 0) +
                (if (order.comment.isNullOrEmpty()) 0 else 1) + (if (order.otherPhone.isNullOrEmpty()) 0 else 1)
        )
        val denied = tariff != null && !tariff.isAllowed
        createOrderDeniedMutable.postOrSetValue(denied)
        deniedRoutePointMutable.postOrSetValue(if (denied) order.route.firstOrNull() else null)
        paymentMethodMutable.postOrSetValue(order.paymentMethod)
        val later = order.date?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it)) }
        orderTimeMutable.postOrSetValue(Pair(later ?: context?.getString(R.string.orderTimeNow), later))
    }

    /** Reloads the rider's payment methods for the order's tariffs, then the price. */
    suspend fun refresh(context: Context) {
        showOrder(context, orderInteractor.order)
        if (authRepository.isAuthorized()) {
            paymentLoadingMutable.postOrSetValue(true)
            try {
                val methods = paymentsInteractor.getPaymentMethods(tariffIds = orderInteractor.order.getTariffIds())
                // The order keeps its method while the rider still has it; otherwise the selected or first one.
                val current = orderInteractor.order.paymentMethod
                val method = methods.firstOrNull { it.id == current?.id && it.type == current?.type }
                    ?: paymentsInteractor.getSelectedPaymentMethod()?.takeIf { it in methods } ?: methods.firstOrNull()
                orderInteractor.setPaymentMethod(method)
                paymentMethodMutable.postOrSetValue(method)
            } finally {
                paymentLoadingMutable.postOrSetValue(false)
            }
        }
        recalculate(context)
        firstLoadingMutable.postOrSetValue(false)
    }

    /** Prices the order when it can be priced; a newer call replaces a running one. */
    fun recalculate(context: Context) {
        calculateJob?.cancel()
        val order = orderInteractor.order
        if (!order.isCalculable) {
            calculationMutable.postOrSetValue(null)
            return
        }
        calculateJob = launch {
            priceLoadingMutable.postOrSetValue(true)
            try {
                val response = calculateInteractor.calculate(null, order.calculateParams)
                priceWarning = !response?.warningText.isNullOrEmpty()
                priceAsked = false
                calculationMutable.postOrSetValue(
                    response?.let { CalculateDataset({ _ -> it.priceText ?: "" }, it.priceDescription, it.secondaryText, it.success) }
                )
            } finally {
                priceLoadingMutable.postOrSetValue(false)
            }
        }
    }

    /**
     * Checks the order, asks for identity documents when the login flags want them or for confirming
     * the rider's unconfirmed card identity, then places it. [createAnyway] and [termsAccepted] are the
     * rider's answers to the check's questions (an order beside a pending trip, the carrier's terms).
     * The check's message or the server's refusal goes to [orderError]; a placed trip to [orderCreated].
     */
    suspend fun createOrder(context: Context, createAnyway: Boolean = false, termsAccepted: Boolean = false) {
        if (createAnyway) orderInteractor.setNotificationsEnabled(true)
        if (termsAccepted) orderInteractor.setLegalAccepted(true)
        val order = orderInteractor.order
        val check = orderInteractor.checkOrder(order) ?: return
        // A point whose meet point is required and empty gets its panel.
        if (check == ErrorCode.Code1) orderInteractor.getCarrierId()?.let {
            meetPointPanelIndexMutable.postOrSetValue(it)
            return
        }
        // Code200: the payment needs Google Pay first (the check's message starts it).
        val message = if (check == ErrorCode.Code100) null else checkOrderInteractor.process(check)
        if (check != ErrorCode.Code100 && (check != ErrorCode.Code200 || message != null)) {
            orderErrorMutable.postOrSetValue(message)
            return
        }
        val flags = authRepository.getLoginFlags()
        if (flags?.identityRequirementsEnabled.isTrue()) {
            val requirements = authRepository.loadIdentityRequirements(IdentityPlace.CARD)
            if (requirements.isRequired) {
                identityRequiredMutable.postOrSetValue(requirements)
                return
            }
        } else if (flags?.identityCardConfirmed == false) {
            identityConfirmRequiredMutable.postOrSetValue(Unit)
            return
        }
        // A price with a warning is no sure price: the rider says yes to it first (the dialog's yes comes back here).
        if (priceWarning && !priceAsked) {
            priceAsked = true
            priceConfirmationRequiredMutable.postOrSetValue(Unit)
            return
        }
        val response = orderInteractor.submitOrder(order, ErrorCode.Code100)
        if (response == null || !response.success) {
            orderErrorMutable.postOrSetValue(
                if (response?.error?.text == "NoMeetPoint") {
                    OrderMessage.IndexedTextMessage(response.message, orderInteractor.getPointCount())
                } else {
                    OrderMessage.TitleMessage { response?.message }
                }
            )
            return
        }
        orderCreatedMutable.postOrSetValue(OrderCreateResult.Success(response.id))
        orderInteractor.resetState()
    }

    /** The call centre's number. */
    val callCenterNumber: String?
        get() = authDataRepository.getPhones().callCenterNumber

    /** Dials the call centre (the way out when ordering is denied here). */
    fun callOperator() {
        val phone = callCenterNumber ?: return
        appContext?.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Leaving the form without an order. */
    fun close() {
        orderCreatedMutable.postOrSetValue(OrderCreateResult.Cancelled)
    }

    suspend fun saveComment(text: String?) {
        orderInteractor.updateComment(text)?.join()
        commentSaved = true
    }

    fun isCommentSaved(): Boolean = commentSaved

    fun savePhone(phone: String?) {
        orderInteractor.setPhone(phone)
    }

    suspend fun selectTariff(tariff: Tariff?) {
        orderInteractor.setTariff(tariff?.let { listOf(it) }, null)
        appContext?.let { refresh(it) }
    }

    suspend fun selectCategory(category: TariffCategory?) {
        orderInteractor.setTariff(category?.tariffs, null)
        appContext?.let { refresh(it) }
    }

    fun onOptionChanged(option: Option) {
        orderInteractor.selectOption(option)
        appContext?.let { recalculate(it) }
    }

    /** Offers the tariff's options the order can still take. */
    fun showExtraOptions() {
        orderErrorMutable.postOrSetValue(OrderMessage.OptionListMessage(orderInteractor.getAvailableOptions()))
    }

    fun applyExtraOptions(options: List<Option>) {
        orderInteractor.setOptions(options)
        appContext?.let { recalculate(it) }
    }

    /** Goes on without the offered options. */
    fun skipExtraOptions() {
        orderInteractor.setOptions(emptyList())
        appContext?.let { recalculate(it) }
    }

    /** The method chosen on the payment methods screen ("payment_method"). */
    fun onPaymentMethodResult(result: ActivityResult) {
        val method = result.data?.getParcelableExtra<PaymentMethod>("payment_method") ?: return
        savePaymentMethod(appContext, method)
    }

    /** The method the rider picked (the payment methods panel): the order's method, priced again. */
    fun savePaymentMethod(context: Context?, method: PaymentMethod?) {
        orderInteractor.setPaymentMethod(method)
        paymentMethodMutable.postOrSetValue(method)
        context?.let { recalculate(it) }
    }

    /** The meet point written on the panel opened for [meetPointPanelIndex] (the pickup by default). */
    fun onMeetPointSelected(meetPoint: String) {
        val index = meetPointPanelIndexMutable.value ?: 0
        val point = orderInteractor.order.route.getOrNull(index) ?: return
        point.setMeetPoint(meetPoint)
        orderInteractor.setPoint(index, point)
    }

    /** The pickup time wheel on the order's time in the rider's city; the choice goes to [setPickupTime]. */
    fun createTimePicker(callbacks: TimeWheelDialog.TimeSelectionListener?): TimeWheelDialog {
        val city = authRepository.getSelectedCity()
        return TimeWheelDialog.newInstance(
            callbacks, null, orderInteractor.parseDate(city?.timeZone), true, city?.timeZone, city?.name, null
        )
    }

    /** The pickup time chosen on the wheel, in the wheel's time zone; a null date is "now". */
    fun setPickupTime(start: Calendar, date: Date?) {
        orderInteractor.setCoupon(date?.let { DateFormats.serverFormat().apply { timeZone = start.timeZone }.format(it) })
        appContext?.let { recalculate(it) }
    }

    /** Google Pay's answer: its token goes with the order, which is then placed; no token places nothing. */
    suspend fun onGooglePayResult(context: Context, paymentData: PaymentData?) {
        val token = paymentData?.let { GooglePayUtils.getToken(it) }
        if (!token.isNullOrEmpty()) {
            orderInteractor.setGooglePayToken(token)
            createOrder(context)
        }
    }
}
