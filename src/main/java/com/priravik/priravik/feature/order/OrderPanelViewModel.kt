/*
 * Backs an order-creation panel by turning each order emitted by the repository into LiveData the
 * UI observes: authorization, route readiness, contact info, payment method, extras count, time
 * text and price. attach starts this; each emission runs loadOrder, whose last step is a debounced
 * price calculation gated on the route flags set earlier in the same pass. createOrder runs a
 * pre-check and then either posts a one-shot message or, through startOrderCreating, passes
 * identity gates, submits, posts a Booked state, waits and clears the order. startUpdates and
 * stopUpdates pair listener registration with the location-suggestion collection. Deep links wait
 * on scopeJob, the job of the load in progress.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import cache.MemoryCache
import com.google.android.gms.wallet.PaymentData
import com.priravik.priravik.exceptions.RegionNotAvailableException
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.base.R
import com.priravik.priravik.feature.options.additional.AdditionalOptionsActivity
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.IdentityRequirements.IdentityPlace
import com.priravik.priravik.struct.MakeOrderResponse
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order
import com.priravik.priravik.struct.OrderServiceDataset
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.dialog.TimeWheelDialog
import app.model.CalculateDataset
import com.priravik.priravik.struct.OptionVisibility
import app.model.OrderMessage
import app.model.OrderState
import app.model.Trip
import app.extensions.isTrue
import googlepay.GooglePayUtils
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import app.interactor.ErrorCode
import app.interactor.PaymentMethodsListener
import app.interactor.PaymentRepository
import app.interactor.ReferrerHandler
import app.interactor.RoutePointTracker
import app.interactor.StateHolder
import app.interactor.RoutePointTracker2
import app.interactor.RoutePointState
import app.interactor.TariffRepository
import app.interactor.TripPriceCalculator
import app.interactor.TripsInteractor
import app.interactor.UiCallbacks
import app.interactor.UploadedPersonalDataChecker
import app.interactor.ValueProcessor
import java.util.Calendar
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.controls.SingleLiveEvent
import location.FirstLocationReceiver
import app.payments.panel.PaymentMethodsPanel
import preferences.AppPreferences
import app.data.OrderDeeplinkRepository
import app.data.OrderRepository
import app.data.TripFeedRepository
import app.data.UserIdentityRepository
import utils.DateFormats
import utils.ThreadUtils
import utils.postOrSetValue

/**
 * Reads of the current order go through repository.orderFlow.value and changes to it go through
 * orderInteractor; the class also acts as the location, payment-list, retry and finish callback
 * for its collaborators, all dispatched into its own coroutine scope.
 */
class OrderPanelViewModel (
    private val memoryCache: MemoryCache,
    private val prefs: AppPreferences,
    private val firstLocationReceiver: FirstLocationReceiver,
    private val repository: OrderRepository,
    private val identityRepository: UserIdentityRepository,
    private val authInteractor: AuthRepository,
    private val calculateInteractor: TripPriceCalculator,
    private val calculateRepository: TripFeedRepository,
    private val orderDeeplinkRepository: OrderDeeplinkRepository,
    private val orderInteractor: OrderInteractor,
    private val checkOrderInteractor: ValueProcessor,
    private val tariffsInteractor: TariffRepository,
    private val paymentsInteractor: PaymentRepository,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val changeCityInteractor: RoutePointTracker,
    private val tripsInteractor: TripsInteractor,
    private val identityInteractor: UploadedPersonalDataChecker,
    private val orderDeeplinkInteractor: ReferrerHandler,
    private val remoteConfigManager: RemoteConfigManager
) : CoroutineViewModel(), FirstLocationReceiver.Listener, PaymentMethodsListener, UiCallbacks, StateHolder {

    private val isAuthorizedMutable = MutableLiveData<Boolean>()
    val isAuthorized: LiveData<Boolean>
        get() = isAuthorizedMutable
    private val isLocationDetectingMutable = MutableLiveData<Boolean>()
    /**
     * Set true while a location suggestion loads or while the map camera moves, and false when a
     * suggestion arrives, fails or tracking stops.
     */
    val isFromPointLoading: LiveData<Boolean>
        get() = isLocationDetectingMutable
    private val isPaymentLoadingMutable = MutableLiveData<Boolean>()
    val isPaymentLoading: LiveData<Boolean>
        get() = isPaymentLoadingMutable
    private val selectedPaymentMethodMutable = MutableLiveData<PaymentMethod?>()
    val paymentMethod: LiveData<PaymentMethod?>
        get() = selectedPaymentMethodMutable

    /**
     * Set by setRoutePointsFromOrder on every load, together with isRouteDataValidMutable.
     */
    private val isRouteRequestingMutable = MutableLiveData<Boolean>()
    val isRouteRequestingLiveData: LiveData<Boolean>
        get() = isRouteRequestingMutable
    // The placeholder stands in for the tariff row until the route is ready.
    val placeholderVisible: LiveData<Boolean> = isRouteRequestingMutable.map { !it }

    /**
     * First is the current user's phone, or empty when it is missing; second is the order's
     * address.
     */
    private val serviceInfoMutable = MutableLiveData<Pair<String, String?>>()
    val serviceInfoLiveData: LiveData<Pair<String, String?>>
        get() = serviceInfoMutable
    /**
     * Counts extras already filled in, not errors: options with text that are visible for the
     * order, plus one for a comment and one for a description.
     */
    private val invalidFieldsCountMutable = MutableLiveData<Int>()
    val optionsCount: LiveData<Int>
        get() = invalidFieldsCountMutable

    /**
     * Besides showing the order button, calculate reads this flag and does nothing while it is not
     * true.
     */
    private val isRouteDataValidMutable = MutableLiveData<Boolean>()
    val orderButtonVisible: LiveData<Boolean>
        get() = isRouteDataValidMutable

    private val calculationInfoMutable = MutableLiveData<CalculateDataset?>()
    val price: LiveData<CalculateDataset?>
        get() = calculationInfoMutable

    private val isCalculatingMutable = MutableLiveData<Boolean>()
    val isCalculating: LiveData<Boolean>
        get() = isCalculatingMutable

    /**
     * Moves through Loading, Failure, Empty, Booked and Navigation as createOrder,
     * startOrderCreating and finishOrderCreating post them.
     */
    private val orderStateMutable = MutableLiveData<OrderState>()
    val panelState: LiveData<OrderState>
        get() = orderStateMutable
    /**
     * One-shot results of the pre-check and of submission; a SingleLiveEvent is delivered once, so
     * a rotated screen does not replay it.
     */
    private val orderCreateResultEvents = SingleLiveEvent<OrderMessage>()
    val events: LiveData<OrderMessage>
        get() = orderCreateResultEvents

    /**
     * Fired by loadOrder when the first tariff carries a route, after the tariffs have been put in
     * the memory cache.
     */
    private val ordersUpdatedEvents = SingleLiveEvent<Unit>()
    val openNextScreen: LiveData<Unit>
        get()  = ordersUpdatedEvents

    /**
     * True when the login flags say the identity card is not confirmed; calculate returns early
     * while it is true.
     */
    private val isIdentityNeededMutable = MutableLiveData<Boolean>()
    val isIdentityNeeded: LiveData<Boolean>
        get() = isIdentityNeededMutable

    private val orderDeniedEvents = SingleLiveEvent<DeniedReason>()
    val deniedReason: LiveData<DeniedReason>
        get() = orderDeniedEvents

    private val identityRequirementsEvents = SingleLiveEvent<IdentityRequirements>()
    val identityRequired: LiveData<IdentityRequirements>
        get() = identityRequirementsEvents

    private val personalDataRequiredEvents = SingleLiveEvent<Unit>()
    val identityVerificationRequired: LiveData<Unit>
        get() = personalDataRequiredEvents

    private val callOperatorModeMutable = MutableLiveData<Boolean>()
    val callOperatorMode: LiveData<Boolean>
        get() = callOperatorModeMutable

    /**
     * First is the title (formatted time or the "now" text), second the formatted time or null.
     */
    private val timeInfoMutable = MutableLiveData<Pair<String?, String?>>()
    val timeInfo: LiveData<Pair<String?, String?>>
        get() = timeInfoMutable

    /**
     * Read from the memory cache on each access, falling back to an empty string when nothing is
     * stored.
     */
    private val currencyCode: String
        get() = memoryCache.get("CURRENCY") as String? ?: ""

    // Already completed until a loading coroutine provides its own job
    private var scopeJob: Job = Job().also { it.complete() }

    /**
     * Cancelled at the start of every calculate call, so only the latest calculation can post a
     * price.
     */
    private var calculateJob: Job? = null

    /**
     * Holds the job of the payment-list load so updatePaymentMethods can tell that a load is still
     * running.
     */
    private var paymentsJob: Job? = null

    /**
     * The collection of suggestAddressInteractor.state started by startUpdates, cancelled by
     * stopUpdates.
     */
    private var stateJob: Job? = null

    /**
     * Runs the whole refresh on the main dispatcher so the steps post in order; called for each
     * order emission and by refresh.
     */
    private suspend fun loadOrder(context: Context?, order: Order) {
        withContext(Dispatchers.Main) {
            // The job of this withContext block; it completes when the load ends, which releases
            // deep links queued in attach through invokeOnCompletion.
            scopeJob = coroutineContext[Job] ?: Job().also { it.complete() }

            isAuthorizedMutable.postOrSetValue(authInteractor.isAuthorized())

            // Must come before calculate at the end, because it sets the route flags that
            // calculate checks.
            setRoutePointsFromOrder(context, order)

            updateServiceInfo(context, order)

            updatePaymentMethods()

            updateInvalidFieldsCount(order)

            updateTimeInfo(context, order)

            // A first tariff that does not allow ordering turns the order button into a call to the operator.
            callOperatorModeMutable.postOrSetValue(!canCreateOrder())

            // Done once per flag; the flag is cleared right after the city update.
            // An order filled from elsewhere (favourite, deep link, repeated trip) carries this flag.
            if (orderInteractor.canOrder()) {
                changeCityInteractor.addRoutePoint(order.points.firstOrNull())
                orderInteractor.setFastOrder(false)
            }

            // The first tariff's route decides whether the tariffs are cached and the next screen
            // opened; with no tariffs or no route, neither happens.
            val routeMetar = order.tariffs?.firstOrNull()?.route
            val createForSingleTariff = routeMetar != null
            if (createForSingleTariff) {
                memoryCache.put(
                    "OrderServiceDataset",
                    OrderServiceDataset(order.tariffs, null)
                )
                ordersUpdatedEvents.postOrSetValue(Unit)
            }

            // Last, so it sees the route flags and the payment method set above.
            calculate()
        }
    }

    private fun updateTimeInfo(context: Context?, order: Order) {
        // No date means "now": the title says so and the time is empty.
        val later = order.date?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it)) }
        // With a date, both parts are the same short date-time text; without one, the title is the
        // "now" string (null when context is null) and the time is null.
        timeInfoMutable.postOrSetValue(Pair(later ?: context?.getString(R.string.orderTimeNow), later))
    }

    private suspend fun updateServiceInfo(context: Context?, order: Order) {
        val userName = authInteractor.getCurrentUser().phone.orEmpty()
        serviceInfoMutable.postOrSetValue(Pair(userName, order.address))
    }

    /**
     * Example: three options, two with text of which one is visible, plus a non-empty comment and
     * a null description, gives 1 + 1 = 2. A null order gives 0.
     */
    private suspend fun updateInvalidFieldsCount(order: Order?) {
        var invalidCount = 0

        if (order != null) {
            invalidCount = order.options?.count { option ->
                !option.text.isNullOrEmpty() && option.isVisibleFor(order) == OptionVisibility.VISIBLE
            } ?: 0
        }

        if (!order?.comment.isNullOrEmpty()) {
            invalidCount++
        }

        if (!order?.description.isNullOrEmpty()) {
            invalidCount++
        }

        invalidFieldsCountMutable.postOrSetValue(invalidCount)
    }

    private suspend fun updatePaymentMethods() {

        // While an earlier load is active, returns at once without touching the loading flag or
        // the shown method.
        val isCalculagin = paymentsJob?.isActive.isTrue()
        if (isCalculagin) {
            return
        }

        // Payment methods are loaded only when none is selected yet, the order has option ids and
        // the user is authorized.
        if (paymentsInteractor.getSelectedPaymentMethod() == null) {
            val optionIds = repository.orderFlow.value.optionIds
            if (!optionIds.isNullOrEmpty() && authInteractor.isAuthorized()) {
                isPaymentLoadingMutable.postOrSetValue(true)
                // Entering withContext gives the block its own job, stored in paymentsJob so a
                // second call during the load returns early.
                withContext(Dispatchers.Main) {
                    paymentsJob = coroutineContext[Job]
                    // The loaded list itself is not used here; after loading, the order's saved
                    // method is looked up by id and type through paymentsInteractor and written
                    // back to the order.
                    paymentsInteractor.getPaymentMethods(
                        tariffIds = repository.orderFlow.value.getTariffIds()
                    ).let {
                        val paymentMethod = orderInteractor.order.paymentMethod
                        orderInteractor.setPaymentMethod(
                            paymentsInteractor.getPaymentMethodById(
                                paymentMethod?.id,
                                paymentMethod?.type
                            )
                        )
                    }
                }
            }
        }


        // Reached on every path but the early return, so the loading flag is cleared and the
        // order's current method is shown even when nothing was loaded.
        isPaymentLoadingMutable.postOrSetValue(false)
        selectedPaymentMethodMutable.postOrSetValue(repository.orderFlow.value.paymentMethod)
    }

    private suspend fun setRoutePointsFromOrder(context: Context?, order: Order) {
        val routePoints: List<RoutePoint> =
            order.routePoints(currencyCode)


        val firstPoint: RoutePoint? = routePoints.firstOrNull()

        // subList(1, size) throws on an empty list, which leaves null here; a one-point list gives
        // an empty list.
        val otherRotePoints: List<RoutePoint>? = try {
            routePoints.subList(1, routePoints.size)
        } catch (oException: Throwable) {
            null
        }


        // Ready when the pickup has a response and either a later point has one or a service point
        // is stored under key 1. Example: pickup resolved, destination unresolved,
        // serviceRoutePoints[1] set gives true.
        val isAllResponseLoaded = (firstPoint?.response != null)
                && (otherRotePoints?.mapNotNull { it.response }.isNullOrEmpty().not()
                || order.serviceRoutePoints[1] != null)


        val isRoutePointGold = isAllResponseLoaded
        if (isRoutePointGold) {
            isRouteRequestingMutable.postOrSetValue(true)
            isRouteDataValidMutable.postOrSetValue(true)
        } else {
            // When the route is not ready, a remote config value of "1" still turns both flags on,
            // so the panel shows its full state.
            val isAnyLoading =
                remoteConfigManager.getCachedString("fullStateCreateNewOrderPanel") == "1"
            isRouteRequestingMutable.postOrSetValue(isAnyLoading)
            isRouteDataValidMutable.postOrSetValue(isAnyLoading)
        }

        // Posted on every load while identity is needed, before any location work.
        if (isIdentityNeededMutable.value.isTrue()) {
            orderDeniedEvents.postOrSetValue(DeniedReason.IdentityNeeded)
        }

        // An unresolved pickup starts location tracking, which may fill it from the device
        // position.
        if (firstPoint?.response == null) {
            updateRouteTracking(context)
        }

    }

    /**
     * Reloads from the current value of the flow rather than waiting for a new emission.
     */
    suspend fun refresh(context: Context?) {
        loadOrder(context, repository.orderFlow.value)
    }

    /**
     * With no tariffs the answer is true; otherwise it is the first tariff's isAllowed.
     */
    suspend fun canCreateOrder(): Boolean {
        return repository.orderFlow.value.tariffs?.firstOrNull()?.isAllowed ?: true
    }

    /**
     * Posts the price in a new coroutine; the caller does not wait for the result.
     */
    suspend fun calculate() {
        calculateJob?.cancel()

        // Returns before changing isCalculating, leaving it as it was.
        if (isIdentityNeeded.value.isTrue()) {
            return
        }

        if (repository.orderFlow.value.isCalculable && isRouteDataValidMutable.value.isTrue()) {
            calculateJob = launch {
                isCalculatingMutable.postOrSetValue(true)

                val order: Order = repository.orderFlow.value
                val tariff = order.tariffs?.firstOrNull()
                // The order is read once when the job starts, and the same snapshot gives both the
                // tariff and the parameters.
                val response: CalculateResponse? = if (order.isCalculable) {
                    // Debounces quickly repeated calculations
                    delay(500L)
                    // The price comes from the calculate response; with no response the price
                    // LiveData is set to null.
                    calculateInteractor.calculate(null, order.calculateParams)
                } else {
                    null
                }

                calculationInfoMutable.postOrSetValue(
                    response?.let {
                        // The lambda ignores its argument and returns the first tariff's price
                        // text, or an empty string when the response has none for it.
                        CalculateDataset(
                            { _ -> it.priceFor(tariff) ?: "" },
                            it.priceText,
                            it.secondaryText,
                            // A warning means no price can be shown.
                            it.warningText.isNullOrEmpty()
                        )
                    }
                )

                isCalculatingMutable.postOrSetValue(false)
            }
        } else {
            isCalculatingMutable.postOrSetValue(false)
        }
    }

    /**
     * Must be paired with stopUpdates, which unregisters the same listeners and cancels the
     * collection started here.
     */
    fun startUpdates() {
        authInteractor.setPinEnabled(this, true)
        paymentsInteractor.registerListener(this)
        stateJob = suggestAddressInteractor.state
            .onEach { state ->
                when (state) {
                    is RoutePointState.LoadingState -> {
                        isLocationDetectingMutable.postOrSetValue(true)
                        // While a suggestion loads, the device location receiver is stopped so the
                        // two do not both fill the pickup.
                        firstLocationReceiver.stop(this)
                    }
                    is RoutePointState.ErrorState -> {
                        isLocationDetectingMutable.postOrSetValue(false)
                        // Only a failure with an error object restarts the receiver;
                        // onFirstLocationReceived then passes the position to
                        // changeCityInteractor.
                        if (state.error != null) {
                            firstLocationReceiver.start(this)
                        }
                    }
                    is RoutePointState.ResultState -> {
                        firstLocationReceiver.stop(this)
                        // The location suggestion fills the pickup.
                        val position = 0
                        // The order is changed first; setRoutePoint then forwards the same pickup
                        // to changeCityInteractor.
                        orderInteractor.setPoint(position, state.point)
                        setRoutePoint(position, state.point, true)
                        isLocationDetectingMutable.postOrSetValue(false)
                    }
                    else -> {
                    }
                }
            }
            .catch { }
            .launchIn(this)
    }

    /**
     * Leaves the location flag false, so no spinner remains after the panel stops listening.
     */
    fun stopUpdates() {
        authInteractor.setPinEnabled(this, false)
        paymentsInteractor.unregisterListener(this)
        stateJob?.cancel()
        firstLocationReceiver.stop(this)
        isLocationDetectingMutable.postOrSetValue(false)
    }

    suspend fun createOrder(
        context: Context,
        skipIdentityRequirements: Boolean = false,
        skipIdentity: Boolean = false
    ) {
        // Null when checkOrder gives nothing; then no message is posted and only the final
        // Navigation state follows.
        val checkResultSd: OrderMessage? =
            orderInteractor.checkOrder(repository.orderFlow.value)?.let { checkOrderInteractor.process(it) }
        when (checkResultSd) {
            // The check's own names: Valid = nothing to stop the order, Confirmation = Google Pay
            // first, Blocked = the payment method cannot be used.
            is OrderMessage.IdleMessage -> {
                // Only this branch goes on to identity checks and submission.
                startOrderCreating(context, skipIdentityRequirements, skipIdentity)
            }
            is OrderMessage.CountryMessage -> {
                // Loading plus the message lets the UI continue once the user answers, for example
                // through processGooglePayResult.
                orderStateMutable.postOrSetValue(OrderState.Loading)
                orderCreateResultEvents.postOrSetValue(checkResultSd)
            }
            is OrderMessage.EmptyMessage -> {
                orderStateMutable.postOrSetValue(OrderState.Failure)
                orderCreateResultEvents.postOrSetValue(checkResultSd)
            }
            null -> {
            }
            else -> {
                orderCreateResultEvents.postOrSetValue(checkResultSd)
            }
        }
        // Posted after every branch, including after startOrderCreating returns, so it follows a
        // Booked or Failure state.
        orderStateMutable.postOrSetValue(OrderState.Navigation(showNavigation = true))
    }

    private suspend fun startOrderCreating(context: Context, skipIdentityRequirements: Boolean, skipIdentity: Boolean) {
        orderStateMutable.postOrSetValue(OrderState.Loading)
        // The two identity checks are exclusive: with requirements enabled and not skipped, a card
        // requirement that is not required goes straight to submission without the personal data
        // check.
        if (skipIdentityRequirements == false && authInteractor.getLoginFlags()?.identityRequirementsEnabled.isTrue()) {
            authInteractor.loadIdentityRequirements(IdentityPlace.CARD)?.let {
                if (it.isRequired) {
                    identityRequirementsEvents.postOrSetValue(it)
                    return
                }
            }
        } else if (!skipIdentity) {
            // True when any cached identity item is marked required; a null list gives false.
            val shouldCheckIdentity =
                identityRepository.getCachedIdentities()?.items?.any { it.isRequired == true }.isTrue()
            if (shouldCheckIdentity) {
                val isAllowedToContinue = identityInteractor.isPersonalDataUploaded(context)
                // Missing personal data stops only authorized users; others go on to submission.
                if (isAllowedToContinue.not() && authInteractor.isAuthorized()) {
                    personalDataRequiredEvents.postOrSetValue(Unit)
                    return
                }
            }
        }

        // Read after the checks, so changes made while they ran are included.
        val order: Order = repository.orderFlow.value

        val makeOrderResponse: MakeOrderResponse? = orderInteractor.submitOrder(order, ErrorCode.Code100)
        if (makeOrderResponse == null || !makeOrderResponse.success) {
            orderStateMutable.postOrSetValue(OrderState.Failure)
            // For this error the message is sent with the current point count as its index, and
            // the order is not cleared.
            if (makeOrderResponse?.error?.text == "NoMeetPoint") {
                val messageWithLink: String? = makeOrderResponse.message
                val index: Int = orderInteractor.getPointCount()

                orderCreateResultEvents.postOrSetValue(
                    OrderMessage.IndexedTextMessage(
                        messageWithLink,
                        index
                    )
                )
                return
            }
            // Any other failure, including a null response, shows the response message; the lambda
            // yields null when there is no response.
            orderCreateResultEvents.postOrSetValue(OrderMessage.TitleMessage { makeOrderResponse?.message })
            return
        }
        // Stays null when the response has no id.
        var tripInfo: Trip? = null
        makeOrderResponse.id?.let {
            tripInfo = tripsInteractor.getTrip(it, true)
        }


        val builtOrder = repository.orderFlow.value.clone()
        // -1 marks a booked order whose response carried no id.
        builtOrder.id = makeOrderResponse.id ?: -1L
        val bookedState = OrderState.Booked(builtOrder, tripInfo)
        orderStateMutable.postOrSetValue(bookedState)

        val delayMillis = bookedState.getDelayMillis()
        // Example: a delay of 2000 ms waits 3000 ms; zero or a negative value returns at once,
        // since kotlinx delay does nothing for non-positive times.
        delay(if (delayMillis > 0) (delayMillis + 1000) else delayMillis)
        // The order is reset only after the wait, so the Booked state stays visible with the order
        // still present.
        orderInteractor.resetState()
        repository.clearOrder()
        suggestAddressInteractor.reset()
    }

    /**
     * The callback is not suspending, so the city update runs in the view model scope.
     */
    override fun onFirstLocationReceived(location: Location) {
        launch {
            changeCityInteractor.updateLocation(location)
        }
    }

    /**
     * The chosen id (0 when null) and type are stored under the "priravik" preferences when a
     * context is given, then set on the order and shown.
     */
    suspend fun setPaymentMethod(context: Context?, paymentMethod: PaymentMethod?) {
        context?.let {
            it.getSharedPreferences("priravik", Context.MODE_PRIVATE)
                .edit()
                .putInt("method", paymentMethod?.id ?: 0)
                .putString("method_type", paymentMethod?.type)
                .apply()
        }

        orderInteractor.setPaymentMethod(paymentMethod)
        selectedPaymentMethodMutable.postOrSetValue(paymentMethod)
    }

    fun finishOrderCreating(checkRoute: Boolean) {
        val order: Order = repository.orderFlow.value
        orderStateMutable.postOrSetValue(
            if (checkRoute && order.points.filterNotNull().size < 2) {
                OrderState.Empty
            } else {
                OrderState.Navigation(showNavigation = true)
            }
        )
    }

    override fun onRetryRequested() {
        // Passes no context, so the "now" title becomes null and route tracking is cancelled
        // rather than started.
        launch { refresh(null) }
    }

    override fun onFinish() {
        // True only when the flag is explicitly false; missing login flags give false.
        isIdentityNeededMutable.postOrSetValue((authInteractor.getLoginFlags()?.identityCardConfirmed == false))
    }

    /**
     * Tracking needs auto-location on, a context, location permission and location services. It
     * also needs no running user job and no pending fast-order flag; otherwise suggestions are
     * cancelled and the spinner cleared.
     */
    suspend fun updateRouteTracking(context: Context?) {
        if (prefs.isAutoLocationEnabled() &&
            context != null && ThreadUtils.isLocationPermissionGranted(context) &&
            ThreadUtils.isLocationEnabled(context)
        ) {
            val loginJob = authInteractor.getUserJob()
            if (!loginJob?.isActive.isTrue() &&
                !orderInteractor.canOrder()
            ) {
                // Starts suggestion from the current pickup, which may be null.
                suggestAddressInteractor.setRoutePoint(repository.orderFlow.value.points.getOrNull(0))
                return
            }
        }
        suggestAddressInteractor.cancel()
        isLocationDetectingMutable.postOrSetValue(false)
    }

    /**
     * The list is not read; the order's current method is shown again.
     */
    override fun onPaymentMethods(arrayList: List<PaymentMethod>?) {
        val value: PaymentMethod? = repository.orderFlow.value.paymentMethod
        selectedPaymentMethodMutable.postOrSetValue(value)
    }

    suspend fun processGooglePayResult(context: Context, paymentData: PaymentData?) {
        // A null PaymentData or a null or empty token takes the failure path.
        val googlePayToken = paymentData?.let { GooglePayUtils.getToken(it) }
        if (!googlePayToken.isNullOrEmpty()) {
            repository.setGooglePayToken(googlePayToken)
            // Runs the full createOrder again with default flags, so the pre-check and identity
            // gates run once more.
            createOrder(context)
        } else {
            // Failure then Navigation, so the UI sees the error and returns to the panel.
            orderStateMutable.postOrSetValue(OrderState.Failure)
            orderStateMutable.postOrSetValue(
                OrderState.Navigation(
                    showNavigation = true
                )
            )
        }
    }


    fun onMapError(e: Throwable?) {
        // A null error counts as an unavailable region; any other error type posts nothing.
        if (e == null || e is RegionNotAvailableException) {
            orderDeniedEvents.postOrSetValue(DeniedReason.RegionNotAvailable)
        }
    }

    /**
     * Builds a new object on each access; its properties read the repositories when read, so they
     * never hold a snapshot.
     */
    val routeInfo: Callbacks
        get() =
        object : Callbacks {
            override val tariffCategories: List<TariffCategory>?
                get() = tariffsInteractor.getTariffs(-1)

            override val routePoints: List<RoutePoint>
                get() = repository.orderFlow.value.routePoints(currencyCode)

            override val calculateResponse: CalculateResponse?
                get() = calculateRepository.get().value.getResponse()

            override val serviceRoutePoints: Map<Int, ServiceRoutePoint>
                get() = repository.orderFlow.value.serviceRoutePoints
        }


    /**
     * Posted on deniedReason and passed back into createDeniedPanel to pick the phone number
     * shown.
     */
    sealed class DeniedReason {
        object RegionNotAvailable : DeniedReason()

        object IdentityNeeded : DeniedReason()

        object CallOperator : DeniedReason()
    }


    /**
     * A read-only view of route, tariff and price data handed to the UI through routeInfo.
     */
    interface Callbacks {
        val tariffCategories: List<TariffCategory>?

        val routePoints: List<RoutePoint>

        val calculateResponse: CalculateResponse?

        val serviceRoutePoints: Map<Int, ServiceRoutePoint>
    }

    /**
     * Runs only when the cache holds true under NEED_READ_OPTIONS; removing the key first means a
     * repeated call does nothing until it is set again.
     */
    suspend fun updateAdditionalOptions() {
        if (memoryCache.get("NEED_READ_OPTIONS") != true) return

        memoryCache.remove("NEED_READ_OPTIONS")

        // A value that is not a MutableList gives null and leaves the options unchanged; the
        // comment and phone are sent even when null.
        @Suppress("UNCHECKED_CAST")
        val list: List<Option>? = memoryCache.get("OPTIONS") as? MutableList<Option>
        list?.run { saveOptions(this) }
        val comment: String? = memoryCache.get("COMMENT") as String?
        sendComment(comment)
        val otherPhone: String? = memoryCache.get("OTHER_PHONE") as String?
        sendOtherPhone(otherPhone)
    }

    suspend fun saveOptions(options: List<Option>) {
        orderInteractor.setOptions(options)
    }

    suspend fun sendComment(text: String?) {
        // Waits for the update job when one is returned, so a following createOrder sees the new
        // comment.
        orderInteractor.updateComment(text)?.join()
    }

    suspend fun sendOtherPhone(phone: String?) {
        orderInteractor.setPhone(phone)
    }



    suspend fun setTermsAccepted(accepted: Boolean) {
        orderInteractor.setLegalAccepted(accepted)
    }

    suspend fun setOfferAccepted(accepted: Boolean) {
        orderInteractor.setNotificationsEnabled(accepted)
    }

    /**
     * Only the pickup (position 0) is forwarded to changeCityInteractor; other positions change
     * nothing here.
     */
    suspend fun setRoutePoint(position: Int, point: RoutePointResponse, suggested: Boolean) {
        if (position == 0) {
            changeCityInteractor.addRoutePoint(point)
        }
    }

    /**
     * The date is formatted in the server format using the start calendar's time zone; a null date
     * passes null. The result goes through setCoupon, then the price is recalculated.
     */
    suspend fun setPickupTime(start: Calendar, date: Date?) {
        val destination: String? =
            date?.run {
                DateFormats.serverFormat().apply {
                    this.timeZone = start.timeZone
                }.format(this)

            }

        orderInteractor.setCoupon(destination)
        calculate()
    }

    suspend fun openOptions(fragment: Fragment): Intent {
        // The clone is put in the memory cache under ORDER_OBJECT, where the options screen reads
        // it; updateAdditionalOptions reads its answers back.
        val order: Order = repository.orderFlow.value.clone().also {
            memoryCache.put("ORDER_OBJECT", it)
        }
        return AdditionalOptionsActivity.createIntentFromFragment(
            fragment,
            true,
            order.isCalculable,
            arrayListOf(),
            true
        )
    }

    /**
     * The panel opens with the order's current method and tariff ids.
     */
    suspend fun openPaymentMethods(callbacks: PaymentMethodsPanel.PaymentMethodListener?): PaymentMethodsPanel {
        val order: Order = repository.orderFlow.value
        return PaymentMethodsPanel.newInstance(
            callbacks,
            null,
            order.paymentMethod,
            ArrayList(order.getTariffIds())
        )
    }

    suspend fun createDeniedPanel(
        deniedOrderReason: DeniedReason,
        callbacks: DeniedCreateOrderDialog.Callback
    ): DeniedCreateOrderDialog {
        // Only an unavailable region uses the remote config number; a null or blank one falls back
        // to the user's call centre.
        val callCenterNumber: String? = when (deniedOrderReason) {
            is DeniedReason.RegionNotAvailable ->
                remoteConfigManager.getCachedString("crimeaCallcenterNumber")
            else -> null
        }
        return DeniedCreateOrderDialog.create(
            if (!callCenterNumber.isNullOrBlank()) callCenterNumber else authInteractor.getCurrentUser().callCentre,
            callbacks
        )
    }

    suspend fun openTimePicker(callbacks: TimeWheelDialog.TimeSelectionListener?): TimeWheelDialog {
        val city = authInteractor.getSelectedCity()
        // The current pickup time is parsed in the selected city's zone, and the picker uses that
        // zone and city name.
        val selectedTime: Date? = orderInteractor.parseDate(city?.timeZone)
        return TimeWheelDialog.newInstance(
            callbacks,
            null,
            selectedTime,
            true,
            city?.timeZone,
            city?.name,
            null
        )
    }

    /**
     * Call once per panel. The identity flag is set first so the first load and calculation see
     * it; orders are collected in the given scope and deep links in the view model's own scope.
     */
    fun attach(context: Context?, coroutineScope: CoroutineScope) {
        isIdentityNeededMutable.postOrSetValue((authInteractor.getLoginFlags()?.identityCardConfirmed == false))

        repository.orderFlow
            .onEach { order -> loadOrder(context, order) }
            .catch { }
            .launchIn(coroutineScope)

        orderDeeplinkRepository.get()
            .filterNotNull()
            .onEach { deeplink ->
                // Handled only after the current order loading has finished
                scopeJob.invokeOnCompletion {
                    launch { orderDeeplinkInteractor.handleReferrer(context, deeplink) }
                }
            }
            .catch { }
            .launchIn(this)
    }

    // The order panel's own actions.

    /** Tariffs reloaded (after login or a trip screen), then the order shown again. */
    suspend fun loadTariffs(context: Context) {
        // Categories are fetched before refresh, so the reloaded order sees the new tariffs.
        tariffsInteractor.getCategories()
        refresh(context)
    }

    fun hasCategory(): Boolean = !repository.orderFlow.value.tariffs.isNullOrEmpty()

    suspend fun selectCategory(category: TariffCategory?) {
        // Selects all tariffs of the category with no carrier; a null category passes null.
        orderInteractor.setTariff(category?.tariffs, null)
    }

    suspend fun selectTariff(context: Context, tariff: Tariff?) {
        // A single tariff is set together with its carrier; null clears both.
        orderInteractor.setTariff(tariff?.let { listOf(it) }, tariff?.let { tariffsInteractor.getCarrierOfTariff(it) })
    }

    suspend fun onCategoriesChanged() {
        calculate()
    }

    suspend fun onTariffsChanged() {
        calculate()
    }

    /** The pin moves: the pickup is being chosen again until the camera stops. */
    fun setCameraMoving(moving: Boolean) {
        // Shares the flag with location detection, so a moving camera shows the same loading
        // state.
        isLocationDetectingMutable.postOrSetValue(moving)
    }

    /** A point picked on the address search screen. */
    suspend fun updateRoutePoint(context: Context, index: Int, point: RoutePointResponse, oldPoints: List<RoutePoint>) {
        orderInteractor.setPoint(index, point)
        setRoutePoint(index, point, false)
    }

    /** A service point (e.g. a place of the tariff) picked instead of an address. */
    suspend fun updateServiceRoutePoint(
        context: Context,
        index: Int,
        servicePoint: ServiceRoutePoint,
        point: RoutePointResponse?,
        oldPoints: List<RoutePoint>
    ) {
        // The service point is stored directly in the current order's map, even for a negative
        // index.
        repository.orderFlow.value.serviceRoutePoints[index] = servicePoint
        // Example: index 1 with a point updates that point; index -1, or no point, reloads the
        // panel instead.
        if (index > -1 && point != null) {
            updateRoutePoint(context, index, point, oldPoints)
        } else {
            refresh(context)
        }
    }

    /** Back from the options screen: its choices are read from the cache, then the price. */
    suspend fun handleActivityResult(context: Context, data: Intent?) {
        // The options screen's answers are applied before recalculating, so the price includes
        // them.
        updateAdditionalOptions()
        calculate()
    }

    /** The options the order still offers (the check's option list) taken, then the order goes on. */
    suspend fun applyOptions(context: Context, options: List<Option>) {
        saveOptions(options)
        // Each confirmation below changes the order and then reruns createOrder from the pre-check
        // with default flags.
        createOrder(context)
    }

    /** Goes on without the offered options. */
    suspend fun resetOptions(context: Context) {
        saveOptions(emptyList())
        createOrder(context)
    }

    /** The carrier's terms accepted in the attention dialog. */
    suspend fun confirmAttention(context: Context) {
        setTermsAccepted(true)
        createOrder(context)
    }

    /** Another order while a trip is pending, confirmed. */
    suspend fun confirmOrderCreation(context: Context) {
        setOfferAccepted(true)
        createOrder(context)
    }

    /** The comment the tariff requires. */
    suspend fun setAdditionalInfo(context: Context, value: String) {
        sendComment(value)
        createOrder(context)
    }
}
