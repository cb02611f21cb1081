/*
 * Keeps the user's trips in three layers: the server, the local repository, and an in-memory
 * snapshot that reload re-reads from the repository after each write. Every trip-list write and
 * reload runs under the mutex, so saveTrips, getTrips, loadTrips, clear and deleteTrip do not
 * interleave. Reads go through cached, which loads the snapshot only once. Listeners are told on
 * the main dispatcher when a write asks for it. Adding the first observer starts a
 * self-rescheduling poll that calls getTrips with force, and removing the last observer stops it.
 * Several server actions on a trip are followed by a hard getTrip, so the stored copy follows the
 * server.
 */
package app.interactor

import app.changes.TripChanges
import app.data.TripsRepository
import app.model.CalculateParams
import app.model.Trip
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.NetworkManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The trips store: the user's trips from the server, kept in the local database and in memory, with
 * the observers told of every change. The WebSocket pushes statuses in through saveTrips and
 * deleteTrip; while someone observes, the list is also polled every 10 s.
 */
class TripsInteractorImpl(
    private val serverApi: PriravikApi,
    private val tripsRepository: TripsRepository,
    private val networkManager: NetworkManager
) : TripsInteractor {

    // Null until the trips were read once from the store or the server.
    @Volatile
    private var trips: List<Trip>? = null
    /**
     * Guards each repository write together with the reload after it, and the first lazy load in
     * cached. Mutex is not reentrant, so code already holding it calls reload and the repository
     * directly rather than saveTrips or deleteTrip.
     */
    private val mutex = Mutex()
    /**
     * Copy-on-write, so the notify coroutines can iterate while observers are added or removed
     * from other threads.
     */
    private val listeners = CopyOnWriteArrayList<TripsListener>()
    /**
     * Per-trip note text, set by updateTripNote and emptied by clear.
     */
    private val notes = ConcurrentHashMap<Long, String>()
    /**
     * True from the first observer until the last one leaves; each poll round checks it before
     * scheduling the next.
     */
    @Volatile
    private var updatesActive = false
    /**
     * The pending delayed poll round. It is cancelled before each reschedule and when the last
     * observer is removed.
     */
    @Volatile
    private var updatesJob: Job? = null
    /**
     * Set only while downloadTripsHistory runs, and reset in its finally block.
     */
    @Volatile
    private var downloadingHistory = false
    /**
     * The last change set the server sent with a trips or history response, stored by syncChanges.
     */
    @Volatile
    private var lastChanges: TripChanges? = null
    /**
     * Status being composed for a new order, set by prepareRoute or createTripFromFavourite and
     * cleared by cancelTripPreparation.
     */
    @Volatile
    private var preparedStatus: Status? = null

    // The date the trips history was downloaded back to.
    @Volatile
    private var archiveOrderDate: Long? = null


    /**
     * Without hardUpdate only the snapshot and repository are consulted. With it, the trip's
     * history is fetched back to archiveOrderDate, and a null or unsuccessful response returns
     * null without touching the store.
     */
    override suspend fun getTrip(tripId: Long, hardUpdate: Boolean): Trip? {
        if (!hardUpdate) {
            return findTrip(tripId)
        }
        // Availability is read before the request, so an empty answer deletes the stored trip only
        // when the device was online.
        val success = networkManager.isAvailable()
        serverApi.getTripHistory(tripId, archiveOrderDate).also { response ->
            if (response == null || !response.success) {
                return null
            }
            syncChanges(response.changes)
            // The first status is preferred, falling back to the first joint trip; when both are
            // absent or empty the result is null.
            val json = (response.statuses?.getOrNull(0)
                ?: response.jointTrips?.getOrNull(0))
            val trip: Trip? = json
            if (trip != null) {
                // Saved with updateExisting, so the server copy replaces any stored one.
                saveTrips(listOf(trip), true)
            } else if (success) {
                // Online but no trip returned: the trip is removed from the store, and listeners
                // get the reloaded list.
                deleteTripFromRepositoryOf(tripId)
                return null
            }
            trip?.let {
                tryToChangeTripOf(it)
            }
            return trip
        }
    }

    /**
     * One poll round: a coroutine refreshes the trips from the server and then, while updates are
     * active, launches a child that runs again after 10 000 ms. If the round throws, the exception
     * handler does the same rescheduling, so a failure does not end polling.
     */
    private val updatesRunnable: Runnable = object : Runnable {
        override fun run() {
            val exceptionHandler = UpdatesExceptionHandler(CoroutineExceptionHandler)
            GlobalScope.launch(Dispatchers.Default + exceptionHandler) {
                getTrips(force = true)
                // Polls again after 10 s while updates are active
                if (updatesActive) {
                    // Cancelling the previous delayed round first leaves only the newest one
                    // scheduled.
                    updatesJob?.cancel()
                    updatesJob = launch(Dispatchers.Default) {
                        delay(10000)
                        run()
                    }
                }
            }
        }

        // Built with the CoroutineExceptionHandler key, so the coroutine context finds it as the
        // handler. On an uncaught failure it schedules the next round in GlobalScope after 10 000
        // ms, as long as updates are active.
        inner class UpdatesExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                if (updatesActive) {
                    updatesJob?.cancel()
                    updatesJob = GlobalScope.launch {
                        delay(10000)
                        run()
                    }
                }
            }
        }
    }

    /**
     * Ignores any exception raised while listeners are being notified.
     */
    private class NotifyExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
    }

    /**
     * Ignores every exception of a coroutine it is installed on.
     */
    private class SilentExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
    }

    /**
     * Sends the event type for the trip to the server; the reply is discarded.
     */
    private suspend fun notifyTripEvent(tripId: Long, type: String) {
        serverApi.selectType(tripId, type)
    }

    private suspend fun tryToChangeTripOf(trip: Trip) = saveTrips(listOf(trip), true)

    private suspend fun deleteTripFromRepositoryOf(tripId: Long) = deleteTrip(tripId)

    // Re-reads the store into memory and, when asked, tells the observers.
    private suspend fun reload(notify: Boolean): List<Trip> {
        // Every caller holds the mutex, so two reloads never replace the snapshot at once.
        val list = tripsRepository.getTrips(null)
        trips = list
        if (notify) notifyObservers(list)
        return list
    }

    private fun notifyObservers(list: List<Trip>) {
        // Listeners run on the main dispatcher, each receiving the same list instance.
        GlobalScope.launch(Dispatchers.Main + NotifyExceptionHandler(CoroutineExceptionHandler)) {
            listeners.forEach { it.onTripsLoaded(list) }
        }
    }

    /**
     * Double-checked: the volatile snapshot is read without locking, and only a missing snapshot
     * takes the mutex and checks again, so concurrent first readers load the store once.
     */
    private suspend fun cached(): List<Trip> = trips ?: mutex.withLock { trips ?: reload(false) }

    /**
     * Non-suspending and lock-free, so before the first load it returns an empty list instead of
     * reading the store.
     */
    override fun getTripIds(): List<Long> = trips.orEmpty().map { it.getId() }

    /**
     * Falls back to the repository's own lookup when the snapshot lacks the trip.
     */
    override suspend fun findTrip(tripId: Long): Trip? =
        cached().firstOrNull { it.getId() == tripId } ?: tripsRepository.getTrip(tripId)

    /**
     * modify is applied to both the server copy and the stored copy, but only the server copy is
     * written back. For example, when the request fails, the stored details are modified and
     * returned without being saved.
     */
    override suspend fun getTripDetails(tripId: Long, modify: ((TrackOrder) -> TrackOrder)?): TrackOrder? {
        // The server's copy is stored; without the network the stored one is used.
        val details = runCatching { serverApi.getTrackOrder(tripId) }.getOrNull()
            ?: return tripsRepository.getTrackOrder(tripId)?.let { modify?.invoke(it) ?: it }
        return (modify?.invoke(details) ?: details).also { tripsRepository.saveTrackOrder(it) }
    }

    override suspend fun createTrip(tripId: Long, tripParams: CalculateParams): SuccessMessageResponse? =
        serverApi.saveTripOrder(tripId, tripParams)

    /**
     * The update reply is returned after a hard getTrip has refreshed the stored trip, whatever
     * the reply said.
     */
    override suspend fun updateTrip(tripId: Long, tripParams: CalculateParams): SuccessMessageResponse? =
        serverApi.updateTripOrder(tripId, tripParams).also { getTrip(tripId, true) }

    override suspend fun changeTripStatus(tripId: Long, statusCode: String?, reason: KeyValue?): SuccessMessageResponse =
        serverApi.cancelTripWithReason(tripId, statusCode, reason).also { getTrip(tripId, true) }

    // A trip not over yet; a just placed one (pre-order not taken yet) counts only when asked.
    override suspend fun hasPendingTrip(includePreliminary: Boolean): Boolean = cached().any {
        // isNewOrder is checked only for Status trips; any other active trip always counts.
        it.isActive() && (includePreliminary || !(it is Status && it.isNewOrder()))
    }

    /**
     * Null until the first load, which tells "not loaded" apart from zero trips.
     */
    override fun getTripsCount(): Int? = trips?.size

    override suspend fun setServices(tripId: Long, services: List<Option>?): SuccessMessageResponse? =
        serverApi.setTripServices(tripId, services)

    // The first trip of the list: an active one, else the newest.
    override fun getLastTrip(): Long? = trips?.firstOrNull()?.getId()

    // Keeps the status being edited, with the tariffs it is to be saved with.
    override fun prepareRoute(prepareStatus: Status?, tariffs: List<Tariff>?, force: Boolean) {
        // Tariffs are written onto the status only when force is set or it has none. For example,
        // a status with tariffIds [3] keeps them unless force is set. A null status still clears
        // preparedStatus.
        if (prepareStatus != null && tariffs != null && (force || prepareStatus.tariffIds.isNullOrEmpty())) {
            prepareStatus.tariffIds = tariffs.map { it.id }
        }
        preparedStatus = prepareStatus
    }

    override suspend fun cancelTripPreparation() {
        preparedStatus = null
    }

    // A new order's status built from a favourite: its route, tariffs, options, payment and comment.
    override suspend fun createTripFromFavourite(favorite: Template?): Status? = favorite?.let {
        // route is copied into a new ArrayList, so edits to the status's list leave the
        // favourite's list unchanged; the other fields are assigned as they are.
        Status().apply {
            route = ArrayList(it.route)
            tariffIds = it.tariffIds
            options = it.options
            paymentMethodId = it.paymentMethodId
            paymentAccountId = it.paymentAccountId
            paymentType = it.paymentType
            deliveryInfo = it.deliveryInfo
            comment = it.comment
        }.also { status -> preparedStatus = status }
    }

    /**
     * The stored list is refreshed from the server after the repeat request, whatever it returned.
     */
    override suspend fun startTrip(tripId: Long): SuccessMessageResponse =
        serverApi.repeatTrip(tripId).also { refreshTrips() }

    // The server tells whether the trip can still be reviewed.
    override suspend fun hasTripReview(tripId: Long): Boolean = serverApi.rateTrip(tripId).success == true

    override suspend fun logContactCall(tripId: Long, contactType: String, callType: String): SuccessMessageResponse =
        serverApi.logTripContact(tripId, contactType, callType)

    override suspend fun reviewTrip(tripId: Long, like: Boolean, keys: Set<String>?, comment: String?): SuccessMessageResponse? =
        serverApi.submitTripRating(tripId, like, keys, comment)

    override suspend fun setTripPrice(tripId: Long, price: Double): SuccessMessageResponse? =
        serverApi.updateTripPrice(tripId, price).also { getTrip(tripId, true) }

    override suspend fun cancelTrip(tripId: Long): SuccessMessageResponse? =
        serverApi.cancelTrip(tripId).also { getTrip(tripId, true) }

    override suspend fun confirmTrip(tripId: Long): SuccessMessageResponse? =
        serverApi.completeTrip(tripId).also { getTrip(tripId, true) }

    override suspend fun isTripActive(tripId: Long): Boolean = findTrip(tripId)?.isActive() == true

    override fun updateTripNote(tripId: Long, note: String) {
        notes[tripId] = note
    }

    override suspend fun sendTripEvent(tripId: Long, type: String) = notifyTripEvent(tripId, type)

    override suspend fun sendTripReceipt(tripId: Long, email: String): SuccessDoubleMessageResponse? =
        serverApi.sendReceiptEmail(tripId, email)

    /**
     * Stores the trips; a trip already stored is replaced only with updateExisting.
     */
    override suspend fun saveTrips(trips: List<Trip>?, updateExisting: Boolean, notify: Boolean) {
        // A null list is a no-op: nothing is stored and no one is notified.
        if (trips == null) return
        mutex.withLock {
            // Known ids come from the snapshot, loaded if needed. For example, stored {1, 2} and
            // incoming [2, 3] without updateExisting writes only trip 3.
            val stored = (this.trips ?: reload(false)).map { it.getId() }.toSet()
            tripsRepository.saveTrips(if (updateExisting) trips else trips.filter { it.getId() !in stored })
            // The snapshot is re-read from the repository, so it shows what the repository kept,
            // not just the list passed in.
            reload(notify)
        }
    }

    override suspend fun loadTrips(): List<Trip> = mutex.withLock { reload(false) }

    override suspend fun clear() {
        mutex.withLock {
            // Clears the store, the notes and the history cursor together, then notifies listeners
            // with the reloaded list.
            tripsRepository.clearAllTrips()
            notes.clear()
            archiveOrderDate = null
            reload(true)
        }
    }

    override suspend fun refreshTrips() {
        getTrips(force = true)
    }

    override fun isDownloadingTripsHistory(): Boolean = downloadingHistory

    /**
     * Loads the trips older than the oldest one stored; false when none came.
     */
    override suspend fun downloadTripsHistory(): Boolean {
        downloadingHistory = true
        try {
            // The cursor is the oldest finished trip's timestamp; active trips are ignored. With
            // no finished trip the previous archiveOrderDate is used, which is null on the first
            // call.
            val oldest = cached().filter { !it.isActive() }.minOfOrNull { it.getTimestamp() }
            val response = serverApi.getTrips(oldest ?: archiveOrderDate)
            if (!response.success || response.trips.isEmpty()) return false
            // The next cursor becomes the oldest timestamp received; for example, trips at 500 and
            // 300 set it to 300.
            archiveOrderDate = response.trips.minOf { it.getTimestamp() }
            // Saved without updateExisting, so history never overwrites trips already stored.
            saveTrips(response.trips, false)
            return true
        } finally {
            downloadingHistory = false
        }
    }

    override fun addTripsUpdatesObserver(listener: TripsListener, notifyNow: Boolean) {
        listeners.add(listener)
        // The immediate callback runs on the caller's thread, and only when the snapshot is
        // loaded.
        trips?.takeIf { notifyNow }?.let { listener.onTripsLoaded(it) }
        // Only the first observer starts polling; later ones just join the listener list.
        if (!updatesActive) {
            updatesActive = true
            updatesRunnable.run()
        }
    }

    override fun removeTripsUpdatesObserver(listener: TripsListener) {
        listeners.remove(listener)
        // Clearing updatesActive keeps a running round from rescheduling, and cancelling
        // updatesJob drops the delayed one.
        if (listeners.isEmpty()) {
            updatesActive = false
            updatesJob?.cancel()
        }
    }

    /**
     * The stored trips; with force, or before the first load, the server's list first. The
     * server's list replaces the stored one's active trips: an active trip it no longer lists is
     * dropped. Without the server the stored trips are returned.
     */
    override suspend fun getTrips(force: Boolean, notify: Boolean): List<Trip> {
        // A loaded snapshot skips the server unless force is set.
        if (!force && trips != null) return trips.orEmpty()
        // Any failure of the request is printed and treated as no response, so the stored trips
        // are still reloaded and returned.
        val response = try {
            serverApi.getTrips(null)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        return mutex.withLock {
            if (response != null && response.success) {
                syncChanges(response.changes)
                // Active trips the server no longer lists are deleted first. For example, stored
                // active [4, 7] and server [7, 9] deletes 4, then saves 7 and 9. Finished trips
                // missing from the server list stay.
                val ids = response.trips.map { it.getId() }.toSet()
                (trips ?: tripsRepository.getTrips(null))
                    .filter { it.isActive() && it.getId() !in ids }
                    .forEach { tripsRepository.deleteTrip(it.getId()) }
                tripsRepository.saveTrips(response.trips)
            }
            // Reload runs even when the response failed, returning the current stored list.
            reload(notify)
        }
    }

    override suspend fun updateTrackOrder(tripId: Long?, details: TrackOrder?) {
        tripsRepository.saveTrackOrder(details)
    }

    override suspend fun getTrackOrderByTripId(tripId: Long?): TrackOrder? = tripsRepository.getTrackOrder(tripId)

    override suspend fun syncChanges(lastChanges: TripChanges?) {
        this.lastChanges = lastChanges
    }

    override suspend fun getActiveTrips(): List<Trip> = cached().filter { it.isActive() }

    override suspend fun hasTrip(tripId: Long): Boolean = findTrip(tripId) != null

    /**
     * Deletes and reloads under one lock, then notifies listeners.
     */
    override suspend fun deleteTrip(tripId: Long) {
        mutex.withLock {
            tripsRepository.deleteTrip(tripId)
            reload(true)
        }
    }
}
