/*
 * Drives the main screen from its repositories and reports to the view. It uses the current city
 * when its id is positive and otherwise detects one from the suggested pickup point. It keeps the
 * trips and menu badges current through listeners added in startUpdates and removed in stopUpdates
 * or release. It turns a finished trip back into an order and submits it only when repeating and
 * when checkOrder returns Code100. The attached flag is set in attach and cleared in release, and
 * it gates trip badge refreshes and isAvailable.
 */
package com.priravik.priravik.feature.main

import agreement.NewDesignFlag
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import app.data.OrderDeeplinkRepository
import app.model.OrderDeeplink
import app.deeplink.DeepLinkSource
import app.interactor.AuthRepository
import app.interactor.CityInteractor
import app.interactor.ErrorCode
import app.interactor.LogoutInteractor
import app.interactor.MenuStateListener
import app.interactor.OrderInteractor
import app.interactor.PaymentRepository
import app.interactor.PushMessageInteractor
import app.interactor.PushMessageRepository
import app.interactor.RoutePointState
import app.interactor.RoutePointTracker
import app.interactor.RoutePointTracker2
import app.interactor.ScreenNavigator
import app.interactor.TariffRepository
import app.interactor.TripsController
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import app.model.Trip
import app.updates.AppsUpdatesManager
import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.tools.remoteconfig.RemoteConfigManager
import debug.DebugManagerWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import state.MainState

/**
 * The main screen's presenter: order-flow flag, city detection and confirmation, trip and menu
 * badges, active rides, order links and app actions, and the trip screen's result (repeat or copy
 * the trip into a new order).
 */
class MainPresenterImpl(
    private val context: Context,
    private val orderDeeplinkRepository: OrderDeeplinkRepository,
    private val authInteractor: AuthRepository,
    private val suggestAddressInteractor: RoutePointTracker2,
    private val orderInteractor: OrderInteractor,
    private val cityInteractor: CityInteractor,
    private val tripsInteractor: TripsInteractor,
    private val navigateInteractor: ScreenNavigator,
    private val paymentsInteractor: PaymentRepository,
    private val tariffsInteractor: TariffRepository,
    private val appsUpdatesManager: AppsUpdatesManager,
    private val pushMessagesInteractor: PushMessageRepository,
    private val menuInteractor: TripsController,
    private val notificationsInteractor: PushMessageInteractor,
    private val changeCityInteractor: RoutePointTracker,
    private val logoutInteractor: LogoutInteractor,
    private val newOrderController: NewDesignFlag,
    private val remoteConfigManager: RemoteConfigManager,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val actionHandlerManager: ActionHandlerManager
) : Presenter<MainActivityView>(), MainPresenter, MainView {

    /**
     * Set in attach and cleared in release. While it is false, tripsListener skips the badge
     * refresh and isAvailable returns false.
     */
    private var attached = false
    /**
     * Guards startUpdates and stopUpdates, so each listener is added once and removed only if it
     * was added. Repeated calls do nothing.
     */
    private var updating = false
    /**
     * The last result of detectCity, null when nothing was found. confirmCity does nothing while
     * it is null.
     */
    private var detectedCity: City? = null

    private val tripsListener = object : TripsListener {
        override fun onTripsLoaded(trips: List<Trip>) {
            // The trips passed in are not used; showTripsBadge counts the active trips again.
            if (attached) scope.launch { showTripsBadge() }
        }
    }

    private val menuListener = object : MenuStateListener {
        override fun onCountChanged(count: Int?) {
            // A null count is treated as 0. For example 3 gives showMenuBadge(true, 3), and null
            // gives (false, 0).
            launchWithView(scope) { showMenuBadge((count ?: 0) > 0, count ?: 0) }
        }
    }

    private val pushListener = object : PushMessageInteractor.NotificationsListener {
        override fun onPushMessage(pushMessage: PushMessage?) {
            // Each push calls menuInteractor.start() again; the message itself is not read.
            scope.launch { menuInteractor.start() }
        }
    }

    override fun attach(view: MainActivityView, scope1: CoroutineScope) {
        super.attach(view, scope1)
        attached = true
    }

    private suspend fun showTripsBadge() {
        val count = tripsInteractor.getActiveTrips().size
        withView(scope) { showTripsBadge(count) }
    }

    // MainPresenter

    override fun isNewOrderFlow(): Boolean = newOrderController.isNewDesignEnabled

    override fun loadData(context: Context) {
        // The order form loads the city's tariffs on its next update.
        tariffsInteractor.setLoadingVisible(true)
        scope.launch {
            // A rider without a city picks one before anything else.
            val city = cityInteractor.getCurrentCity()?.takeIf { it.id > 0 }
            if (city == null) {
                detectCity()
                return@launch
            }
            // showCity's first argument is true only when the new order flow is off.
            withView(scope) { showCity(!isNewOrderFlow(), city) }
            menuInteractor.start()
            showTripsBadge()
        }
    }

    /**
     * Only the exact string "true" enables it; any other value, such as "TRUE", reads as off.
     */
    override fun isAppsFlyerEnabled(): Boolean = remoteConfigManager.getString("appsflyer_enabled") == "true"

    override fun release() {
        // Updates are stopped first, so the listeners are removed even if stopUpdates was not
        // called. Clearing attached then stops later trip callbacks from refreshing the badge.
        stopUpdates()
        menuInteractor.stop()
        attached = false
    }

    override fun showRide(rideId: Long) = selectTrip(rideId)

    override fun processIntent(intent: Intent?) {
        // A link waits for the order panel, which hands it to the deep-link handler (an order link
        // fills the order); a plain start leaves the order the rider is making as it is.
        val data = intent?.data ?: return
        orderDeeplinkRepository.setDeeplink(OrderDeeplink(data, intent))
    }

    override fun startUpdates() {
        if (updating) return
        updating = true
        tripsInteractor.addTripsUpdatesObserver(tripsListener)
        menuInteractor.addListener(menuListener)
        notificationsInteractor.addPushListener(pushListener)
    }

    override fun stopUpdates() {
        if (!updating) return
        updating = false
        tripsInteractor.removeTripsUpdatesObserver(tripsListener)
        menuInteractor.removeListener(menuListener)
        notificationsInteractor.removePushListener(pushListener)
    }

    override fun onPause() {
        // Clearing on pause drops any link stored by processIntent that was not used before the
        // screen paused.
        orderDeeplinkRepository.setDeeplink(null)
    }

    override fun onResume() {
        newOrderController.refresh()
    }

    /**
     * With force true the trip check is skipped. Otherwise tracking is needed only for a logged-in
     * rider with an active trip.
     */
    override suspend fun isTrackingRequired(force: Boolean): Boolean = force || hasActiveRides()

    /**
     * && short-circuits, so the active trips are not queried when the rider is logged out.
     */
    override suspend fun hasActiveRides(): Boolean =
        authInteractor.isLoggedIn() && tripsInteractor.getActiveTrips().isNotEmpty()

    override fun setAddress(point: RoutePointResponse) {
        // The route point is set at once; the city tracker gets it later, in a coroutine.
        setRoutePoint(point)
        scope.launch { changeCityInteractor.addRoutePoint(point) }
    }

    override fun checkCity(force: Boolean) {
        scope.launch {
            // Detection runs when forced, or when the current city is missing or has an id of 0 or
            // below. Otherwise nothing happens.
            if (force || cityInteractor.getCurrentCity()?.takeIf { it.id > 0 } == null) detectCity()
        }
    }

    override fun updateState() {
        launchWithView(scope) { render(MainState.Expanded(isNewOrderFlow())) }
    }

    override fun requestTracking() {
        // Tracking runs from the trip screen of the first active ride.
        scope.launch {
            // Only the first active trip is used; with none, nothing opens.
            tripsInteractor.getActiveTrips().firstOrNull()?.let { trip ->
                withView(scope) { openRide(trip.getId()) }
            }
        }
    }

    override suspend fun onTripResult(
        rideId: Long, repeat: Boolean, options: ArrayList<Option?>?, comment: String?,
        otherPhone: String?, deliveryInfo: DeliveryInfo?
    ) = createOrder(rideId, repeat, options, comment, otherPhone, deliveryInfo)

    override fun handleOrderLink(data: Uri, intent: Intent?) = handleDeepLink(data, intent)

    override fun handleAppAction(action: String, data: Uri): Boolean = handleAction(action, data)

    override fun refresh() = refreshOrders()

    override fun confirmCity() {
        val city = detectedCity ?: return
        scope.launch {
            // When selectCity returns a job, the view waits for it to finish before it shows the
            // city.
            authInteractor.selectCity(city)?.join()
            withView(scope) {
                showCity(!isNewOrderFlow(), city)
                render(MainState.Expanded(isNewOrderFlow()))
            }
        }
    }

    override fun detectCity() {
        scope.launch {
            // The city under the suggested pickup point; without one the rider picks from the list.
            val point = (suggestAddressInteractor.getCurrentState() as? RoutePointState.ResultState)?.point
            val city = point?.let {
                // A failed lookup becomes null, like a missing point, so the rider is sent to the
                // city list.
                runCatching { cityInteractor.findCityByPlaceOrCoordinates(it.placeId, it.latitude, it.longitude) }.getOrNull()
            }?.takeIf { it.id > 0 }
            val current = cityInteractor.getCurrentCity()?.takeIf { it.id > 0 }
            // It is stored even when null, so a failed detection clears an earlier result and
            // confirmCity then does nothing.
            detectedCity = city
            withView(scope) {
                // Examples: with nothing detected, selectCity(denyClose) gets true only when there
                // is no current city. Detected id 5 with current id 7 gives onCityDetected(city,
                // false), and with no current city onCityDetected(city, true). A detected city
                // equal to the current one renders the expanded state.
                when {
                    city == null -> selectCity(current == null)
                    city.id != current?.id -> onCityDetected(city, current == null)
                    else -> render(MainState.Expanded(isNewOrderFlow()))
                }
            }
        }
    }

    /**
     * The order is empty when no route entry is non-null, so a route of [null, null] counts as
     * empty.
     */
    override fun isOrderEmpty(): Boolean = orderInteractor.order.route.none { it != null }

    // MainView

    override fun isAvailable(): Boolean = attached

    override suspend fun checkPreliminary(includePreliminary: Boolean): Boolean =
        tripsInteractor.hasPendingTrip(includePreliminary)

    override fun showDialog() {
        launchWithView(scope) { selectCity(false) }
    }

    override fun hideProgress() = updateState()

    override fun updateCity(force: Boolean) = checkCity(force)

    override fun showLoading() {
        launchWithView(scope) { render(MainState.Loading) }
    }

    override suspend fun createOrder(
        tripId: Long, repeat: Boolean, options: ArrayList<Option?>?, comment: String?,
        otherPhone: String?, deliveryInfo: DeliveryInfo?
    ) {
        // The view shows loading while the trip is copied into the order.
        withView(scope) { render(MainState.Loading) }
        // The trip's route goes into the order (reversed when not repeating), with the options,
        // comment, phone and delivery the trip screen returned.
        orderInteractor.repeatTrip(tripId, repeat)
        // Null entries are dropped; a null list leaves the order's options unchanged.
        options?.filterNotNull()?.let { orderInteractor.setOptions(it) }
        deliveryInfo?.let { orderInteractor.setDeliveryInfo(it) }
        comment?.let { orderInteractor.updateComment(it) }
        otherPhone?.let { orderInteractor.setPhone(it) }
        // the loading ends (a result without an order) before the form shows the reversed route
        if (!repeat) {
            withView(scope) { render(MainState.RideCreated(null, 0L, false)); render(MainState.Expanded(isNewOrderFlow())) }
            return
        }
        val order = orderInteractor.order
        // A check that throws becomes null, which is not Code100, so the order takes the questions
        // path below.
        val check = runCatching { orderInteractor.checkOrder(order) }.getOrNull()
        // an order that needs the rider's answers (the carrier's terms, options, a comment) goes through the order
        // button's questions
        if (check != ErrorCode.Code100) {
            withView(scope) { render(MainState.RideCreated(null, 0L, false)); pressOrderButton() }
            return
        }
        // A failed submit gives a null response, which renders as RideCreated(null, 0, true).
        val response = runCatching { orderInteractor.submitOrder(order, check) }.getOrNull()
        // the new ride opens as a ride from the list does, sheet collapsed, after the server's countdown
        withView(scope) { render(MainState.RideCreated(response, response?.delay ?: 0L, true)) }
    }

    override fun resetState() {
        // The order is cleared and the route points reset before the expanded state is rendered.
        orderInteractor.clearOrder()
        clearRoutePoints()
        updateState()
    }

    override fun setRoutePoint(routePoint: RoutePointResponse?) = suggestAddressInteractor.setRoutePoint(routePoint)

    override fun clearRoutePoints() = suggestAddressInteractor.reset()

    override fun showError() {
        // A result without an order hides the loading.
        launchWithView(scope) { render(MainState.RideCreated(null, 0L, false)) }
    }

    override fun handleDeepLink(data: Uri?, uri: Intent?) {
        data ?: return
        // Examples: "geo:…" gives DEFAULT, host "gmm1" gives GOOGLE, and anything else gives
        // TAXIMAXIM. The scheme is checked first, so a geo URI is DEFAULT whatever its host.
        val source = when {
            data.scheme == "geo" -> DeepLinkSource.DEFAULT
            data.host == "gmm1" -> DeepLinkSource.GOOGLE
            else -> DeepLinkSource.TAXIMAXIM
        }
        scope.launch {
            orderInteractor.handleDeepLink(context, data, source)
            // The order tab opens only after the order interactor has finished with the link.
            withView(scope) { openOrder() }
        }
    }

    override fun openDrawer() {
        launchWithView(scope) { openMenu() }
    }

    override fun isTripActive(): Boolean = tripsInteractor.getLastTrip() != null

    override fun selectTrip(trip: Long) {
        launchWithView(scope) { openRide(trip) }
    }

    /**
     * This is always the inverse of isOrderEmpty.
     */
    override fun hasPendingOrder(): Boolean = !isOrderEmpty()

    override fun handleAction(action: String, uri: Uri): Boolean {
        // A blank action returns false without launching anything. Any other action returns true
        // at once, before the handler runs, so true means accepted, not handled.
        if (action.isBlank()) return false
        scope.launch {
            val message = runCatching { actionHandlerManager.handle(action) }.getOrNull()
            // Only a non-blank message from the handler is shown, with the URI as the link. A
            // failure or an empty result shows nothing.
            if (!message.isNullOrBlank()) {
                withView(scope) { onUpdateAvailable(message, uri.toString()) }
            }
        }
        return true
    }

    override fun refreshOrders() {
        scope.launch {
            // A failed refresh is ignored, and the badge still counts the trips the interactor
            // holds.
            runCatching { tripsInteractor.refreshTrips() }
            showTripsBadge()
        }
    }

    override fun dismiss() {
        launchWithView(scope) { close() }
    }

    override fun canUseDiscount(): Boolean = authInteractor.isAuthorized()

    override fun handleIntent(intent: Intent?) = processIntent(intent)

    override fun startInAppUpdateChecking(activity: Activity, dialogMode: Boolean) {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        // findUpdate gets the installed version code and returns null when there is no update, so
        // nothing is shown. Otherwise first is the message and second the link, in
        // onUpdateAvailable's order.
        val update = appsUpdatesManager.findUpdate(PackageInfoCompat.getLongVersionCode(info)) ?: return
        launchWithView(scope) { onUpdateAvailable(update.first, update.second) }
    }
}
