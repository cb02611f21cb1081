/*
 * Backs a trips screen by publishing the signed-in and debug flags, a progress flag and the trip
 * list paired with the user's city id as LiveData. Construction decides the first emission: a
 * non-empty cached list is shown at once, otherwise a delayed background load runs, and a
 * signed-out user gets an empty list. Later lists arrive through updateTrips or through the
 * TripsListener callback, which is active only after refreshTrips registers it and until
 * unsubscribeFromUpdates removes it. Taps and copy actions send analytics, and copying a common
 * trip also asks the order interactor to repeat it.
 */
package com.priravik.priravik.feature.main.trips

import app.analytics.TripsAnalytics
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cache.MemoryCache
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.status.Status
import debug.DebugManagerWrapper
import app.extensions.EventTracker
import app.extensions.orFalse
import app.interactor.AuthRepository
import app.interactor.OrderInteractor
import app.interactor.PaymentRepository
import app.interactor.TariffRepository
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.Trip
import app.model.TripType
import utils.ThreadUtils

class TripsViewModel(
    private val authInteractor: AuthRepository,
    private val paymentsInteractor: PaymentRepository,
    private val tariffsInteractor: TariffRepository,
    private val tripsInteractor: TripsInteractor,
    private val orderInteractor: OrderInteractor,
    private val tripsAnalytics: TripsAnalytics,
    private val memoryCache: MemoryCache,
    private val debugManagerWrapper: DebugManagerWrapper
) : CoroutineViewModel(), TripsListener {

    /**
     * First value is whether the user is logged in; second is whether debug mode is on, false when
     * there is no debug manager.
     */
    private val loadingFlagsSource = MutableLiveData<Pair<Boolean, Boolean>>()
    private val loadingFlags = loadingFlagsSource as LiveData<Pair<Boolean, Boolean>>

    /**
     * Pairs the list with the city id from getCityId, so observers always get both together.
     */
    private val tripsSource = MutableLiveData<Pair<List<Trip>, Int>>()
    private val trips = tripsSource as LiveData<Pair<List<Trip>, Int>>

    private val progressSource = MutableLiveData<Boolean>()
    private val progress = progressSource as LiveData<Boolean>

    val progressLiveData: LiveData<Boolean> get() = progress
    val tripsLiveData: LiveData<Pair<List<Trip>, Int>> get() = trips
    val loadingFlagsLiveData: LiveData<Pair<Boolean, Boolean>> get() = loadingFlags

    /**
     * Holds only the delayed first load; onTripsLoaded checks it to drop listener results that
     * arrive before that load finishes.
     */
    private var tripsJob: Job? = null

    init {
        if (updateAuthState()) {
            // A cached empty list counts as no cache, so it triggers a network load instead of
            // showing an empty screen.
            val cached = (memoryCache.get("Trips") as? List<Trip>)?.takeIf { it.isEmpty().not() }
            if (cached != null) {
                // setValue only works on the main thread, so each update picks setValue or
                // postValue by the current thread.
                if (ThreadUtils.isMainThread()) progressSource.value = false else progressSource.postValue(false)
                val cachedTrips = cached to getCityId()
                if (ThreadUtils.isMainThread()) tripsSource.value = cachedTrips else tripsSource.postValue(cachedTrips)
            } else {
                if (ThreadUtils.isMainThread()) progressSource.value = true else progressSource.postValue(true)
                tripsJob = launch {
                    // delay request a bit
                    delay(500)

                    // load trips
                    val trips = tripsInteractor.getTrips(force = false)
                    progressSource.postValue(false)
                    tripsSource.postValue(trips to getCityId())
                }
            }
        } else {
            if (ThreadUtils.isMainThread()) progressSource.value = false else progressSource.postValue(false)
            val noTrips = emptyList<Trip>() to getCityId()
            if (ThreadUtils.isMainThread()) tripsSource.value = noTrips else tripsSource.postValue(noTrips)
        }
    }

    /**
     * Update login & debug mode state according to current app session
     * @return `true` if current user is logged in otherwise returns `false`
     */
    private fun updateAuthState(): Boolean = authInteractor.isLoggedIn().apply {
        // Posted rather than set, so the value lands on the main thread whichever thread calls
        // this.
        loadingFlagsSource.postValue(this to debugManagerWrapper.getDebugManager()?.isDebugModeEnabled().orFalse())
    }

    private fun getCityId(): Int {
        // Returns -1 when the user has no city set.
        return authInteractor.getCurrentUser().getCity()?.getId() ?: -1
    }

    private fun findPaymentMethod(trip: Status?) = paymentsInteractor.getPaymentMethodById(trip?.getPaymentId(), trip?.getPaymentType())

    /**
     * Only the first tariff matching the trip's ids is used, or null when none match.
     */
    private fun findTariff(trip: Status?) = tariffsInteractor.getTariffsByIds(trip?.getTariffIds()).firstOrNull()

    /**
     * Only a logged-in user is registered for updates; a logged-out call still refreshes the login
     * flags.
     */
    fun refreshTrips() {
        if (updateAuthState()) {
            tripsInteractor.addTripsUpdatesObserver(this)
        }
    }

    fun unsubscribeFromUpdates() {
        tripsInteractor.removeTripsUpdatesObserver(this)
    }

    fun updateTrips(forceRefresh: Boolean) {
        launch {
            // A logged-out user triggers no request, though the flags are still refreshed.
            if (updateAuthState().not()) return@launch

            val trips = tripsInteractor.getTrips(force = forceRefresh)
            // Only a non-forced, non-null result is posted from here; a forced load posts nothing
            // in this method.
            if (forceRefresh.not() && trips != null) onTripsLoaded(trips)
        }
    }


    fun onTripClicked(item: Trip) {
        // Only common trips that are Status instances are tracked; other types do nothing.
        if (TripType.COMMON_TRIP == item.getType()) {
            (item as? Status)?.let {
                tripsAnalytics.trackTripClicked(it, findPaymentMethod(it), findTariff(it))
            }
        }
    }


    /**
     * Returns the launched job so the caller can wait for or cancel it, or null for trip types
     * other than the two handled here.
     */
    fun copyTrip(context: Context, item: Trip, repeat: Boolean): Job? {
        when (item.getType()) {
            TripType.COMMON_TRIP -> {
                return launch {
                    tripsInteractor.findTrip(item.getId())?.let { trip ->
                        (trip as? Status)?.let {
                            // The analytics flag is the inverse of repeat.
                            tripsAnalytics.trackTripCopied(it, repeat.not(), findPaymentMethod(it), findTariff(it))
                            orderInteractor.repeatTrip(it.getId(), repeat)
                        }
                    }
                }
            }
            TripType.SHORT_JOINT_TRIP -> {
                return launch {
                    tripsInteractor.findTrip(item.getId())?.let { trip ->
                        (trip as? ShortJointTrip)?.let {
                            // The index is flipped for the start point: with repeat true,
                            // startIndex is 1, so the start is points[0] and the end is points[1].
                            // With repeat false, the start is points[1] and the end is points[0],
                            // giving the reverse direction.
                            val startIndex = if (repeat) 1 else 0
                            val startAddress = it.points?.getOrNull(startIndex xor 0x01)
                            val endAddress = it.points?.getOrNull(startIndex)

                            // Nothing is tracked if either point is missing; null fields inside a
                            // present point are sent as empty strings.
                            if (!(startAddress == null || endAddress == null)) {
                                EventTracker.track(context, "createintercityorder", mapOf(
                                    "startPlaceId" to (startAddress.placeId?.toString() ?: ""),
                                    "startPlaceName" to (startAddress.placeName ?: ""),
                                    "startAddressName" to (startAddress.address ?: ""),
                                    "startLatitude" to (startAddress.latitude?.toString() ?: ""),
                                    "startLongitude" to (startAddress.longitude?.toString() ?: ""),

                                    "endPlaceId" to (endAddress.placeId?.toString() ?: ""),
                                    "endPlaceName" to (endAddress.placeName ?: ""),
                                    "endAddressName" to (endAddress.address ?: ""),
                                    "endLatitude" to (endAddress.latitude?.toString() ?: ""),
                                    "endLongitude" to (endAddress.longitude?.toString() ?: ""))
                                )
                            }
                        }
                    }
                }
            }
            else -> return null
        }
    }


    override fun onTripsLoaded(trips: List<Trip>) {
        // While the delayed initial load is still running, listener results are ignored so they do
        // not race its post.
        if (tripsJob?.isActive.orFalse()) return

        progressSource.postValue(false)
        tripsSource.postValue(trips to getCityId())
    }


    suspend fun canCancelTrip(trip: Trip): Boolean {
        // The result is exactly what hasTripReview reports for this trip's id.
        return tripsInteractor.hasTripReview(trip.getId())
    }

    fun getCurrentTrips(): List<Trip> {
        // Reads trips from the debug manager, not the loaded list; returns an empty list when
        // there is no debug manager.
        return debugManagerWrapper.getDebugManager()?.getTrips() ?: emptyList()
    }
}
