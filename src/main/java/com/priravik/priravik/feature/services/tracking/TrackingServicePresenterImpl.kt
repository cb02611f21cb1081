/*
 * Keeps a cached, filtered list of the user's active trips and exposes trip actions to a tracking
 * service and its view. `cachedStatuses` is the shared state: `initialize`, `onTripsLoaded` and
 * `updateOrders` replace it from `tripsInteractor.getActiveTrips()`, and `currentOrders`,
 * `findOrder` and `hasActiveOrders` read it. `onServiceStarted` registers this object as a trips
 * and auction listener, which lets `onTripsLoaded` and `onChanged` fire, and `onServiceStopped`
 * unregisters it. Network-bound actions run on `Dispatchers.IO` and return the interactor's
 * response.
 */
package com.priravik.priravik.feature.services.tracking

import android.content.Context
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import cache.MemoryCache
import utils.ThreadUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.Trip
import app.interactor.ActionDispatcher
import app.interactor.AuctionInteractor
import app.interactor.AuctionListener
import app.interactor.AuthRepository
import app.interactor.ScreenNavigator
import app.interactor.ChatEvent
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import app.extensions.filterStatuses

/**
 * Implements the presenter contract for tracking/trip data access.
 */
class TrackingServicePresenterImpl(
    private val memoryCache: MemoryCache,
    private val authInteractor: AuthRepository,
    val tripsInteractor: TripsInteractor,
    private val navigateInteractor: ScreenNavigator,
    val auctionInteractor: AuctionInteractor,
    val tripFieldsHandlerManager: ActionDispatcher,
    val remoteConfigManager: RemoteConfigManager
) : Presenter<TripsCallback>(),
    TripsListener,
    TrackingDataSource,
    AuctionListener {

    /**
     * Written from IO coroutines and read from other threads. It stays null until the first load
     * finishes, so readers must handle null.
     */
    @Volatile
    private var cachedStatuses: List<Status>? = null

    init {
        job = Job()
    }

    /**
     * Runs without waiting for a result; any failure is only printed, and the caller is never
     * told.
     */
    override fun saveTripDetails(tripId: Long, type: String) {
        val handler = CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        scope.launch(handler) { tripsInteractor.sendTripEvent(tripId, type) }
    }

    // The call-centre number from hello, offered on the no-connection notification.
    override fun callCenterPhone(): String? = authInteractor.getCountries()?.callCenterNumber

    /**
     * Returns false when `tripId` is null, or when the stored trip is not a `Status`.
     */
    override suspend fun shouldConfirmDriver(tripId: Long?): Boolean {
        if (tripId == null) {
            return false
        }
        val trip = tripsInteractor.getTrip(tripId)
        return (trip as? Status)?.needConfirmDriver() == true
    }

    /**
     * Takes the status code from the cached order. If the trip is not cached, `changeTripStatus`
     * receives a null status code.
     */
    override suspend fun cancelOrder(tripId: Long, reason: KeyValue): SuccessMessageResponse {
        return withContext(Dispatchers.IO) {
            val status = findOrder(tripId)
            tripsInteractor.changeTripStatus(tripId, status?.statusCode, reason)
        }
    }

    override fun onServiceStarted() {
        // Listeners are added only for a logged-in user; onServiceStopped removes both.
        if (authInteractor.isLoggedIn()) {
            tripsInteractor.addTripsUpdatesObserver(this)
            auctionInteractor.addListener(this)
        }
    }

    /**
     * Copies the snapshot, so callers can iterate while another coroutine replaces the cache.
     */
    override fun currentOrders(): List<Status>? {
        val snapshot = cachedStatuses
        return snapshot?.toList()
    }

    /**
     * False both when the cache is unloaded and when no cached order is active.
     */
    override fun hasActiveOrders(): Boolean = currentOrders()?.any { it.isActive } == true

    /**
     * The key is the trip id and flag joined as text: trip 42 with flag "x" gives "42x", and a
     * null id gives "nullx". `resetFlag` must build the same key.
     */
    override fun setFlag(tripId: Long?, flag: String) = memoryCache.put("$tripId$flag", true)

    override fun resetFlag(tripId: Long?, flag: String) = memoryCache.remove("$tripId$flag")

    override fun onTripsLoaded(trips: List<Trip>) {
        // If loading fails, the view is still notified through the no-argument `onOrdersUpdated`.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
            launchWithView(this@TrackingServicePresenterImpl.scope) { onOrdersUpdated() }
        }
        scope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            // Refresh the cache before notifying the view, so a findOrder call made from
            // onOrdersUpdated sees the new list.
            cachedStatuses = tripsInteractor.getActiveTrips().filterStatuses()
            // The view gets the trips passed in, filtered, not the active-trips list just cached.
            withView(this) {
                onOrdersUpdated(trips.filterStatuses())
            }
        }
    }

    override fun storeTripNote(tripId: Long, type: String) {
        tripsInteractor.updateTripNote(tripId, type)
    }

    override fun isSilentMode(): Boolean {
        val loginResponseFlags = authInteractor.getLoginFlags()
        // Silent when the login flags are missing or blocked, and in every non-debug build. Only a
        // debug build with flags present and not blocked returns false.
        return (loginResponseFlags?.isBlocked ?: true) || !ThreadUtils.isDebugBuild
    }

    override fun onServiceStopped() {
        tripsInteractor.removeTripsUpdatesObserver(this)
        auctionInteractor.removeListener(this)
    }

    override suspend fun extendSearch(trip: Long): SuccessMessageResponse {
        return withContext(Dispatchers.IO) { tripsInteractor.startTrip(trip) }
    }

    /**
     * A null value skips saving, but the cache is still reloaded.
     */
    override fun updateOrders(value: List<Status>?) {
        scope.launch {
            if (value != null) {
                tripsInteractor.saveTrips(value, updateExisting = true, notify = true)
            }
            cachedStatuses = tripsInteractor.getActiveTrips().filterStatuses()
        }
    }

    /**
     * Loads the cache on IO; the method returns `initJob()`, not the load job it just assigned.
     */
    override fun <V : BaseViewContract> initialize(view: V?, params: Any?): Job {
        job = scope.launch(Dispatchers.IO) {
            val trips = tripsInteractor.getActiveTrips()
            cachedStatuses = trips.filterStatuses()
        }
        return initJob()
    }

    override fun onChanged() {
        scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            // Stops if filtering yields null. Every status that has auction offers is sent the
            // same `getAuctionOffers()` result, tagged with its own id.
            val trips = tripsInteractor.getActiveTrips().filterStatuses() ?: return@launch
            for (status in trips) {
                if (status.hasAuctionOffers()) {
                    withView(this) { onAuctionOffers(status.id, auctionInteractor.getAuctionOffers()) }
                }
            }
        }
    }

    /**
     * Scans the copied snapshot in order and returns the first id match. It returns null when the
     * cache is unloaded or nothing matches.
     */
    override fun findOrder(tripId: Long?): Status? {
        val currentStatuses = currentOrders() ?: return null
        for (status in currentStatuses) {
            if (status.id == tripId) {
                return status
            }
        }
        return null
    }

    override suspend fun confirmWaiting(context: Context, tripId: Long): Boolean {
        return withContext(Dispatchers.IO) {
            val hasRoute = tripsInteractor.hasTrip(tripId)
            val enableAlreadyLeaving = remoteConfigManager.getCachedString("enableAlreadyLeavingOnConfirmDriverButton")
            // Only the exact config value "1" sends the chat event. The returned value is
            // `hasTrip` either way.
            if ("1" == enableAlreadyLeaving) {
                val message = context.getString(R.string.IamAlreadyOut)
                tripFieldsHandlerManager.runAction(ChatEvent.IamOutEvent(tripId, message))
            }
            hasRoute
        }
    }

    /**
     * False when the countries data is missing.
     */
    override fun isTracking(): Boolean {
        val authResult = authInteractor.getCountries()
        return authResult?.isTrackingEnabled == true
    }
}
