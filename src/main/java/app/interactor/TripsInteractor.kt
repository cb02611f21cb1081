/*
 * Declares the trip operations that callers use: reading and saving trips locally, requesting
 * actions such as creating, starting, confirming, cancelling and reviewing a trip, downloading
 * history, syncing changes and notifying TripsListener observers. Most methods suspend, so they
 * must be called from a coroutine. The rest return without suspending. Several methods take
 * defaulted flags such as force and notify, so callers that omit them get the defaults.
 */
package app.interactor

import app.changes.TripChanges
import app.model.CalculateParams
import app.model.Trip
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status

interface TripsInteractor {
    fun getTripIds(): List<Long>

    /**
     * The optional modify function maps one TrackOrder to another. It defaults to null, so callers
     * may leave it out.
     */
    suspend fun findTrip(tripId: Long): Trip?
    suspend fun getTripDetails(tripId: Long, modify: ((TrackOrder) -> TrackOrder)? = null): TrackOrder?
    suspend fun createTrip(tripId: Long, tripParams: CalculateParams): SuccessMessageResponse?
    suspend fun updateTrip(tripId: Long, tripParams: CalculateParams): SuccessMessageResponse?
    suspend fun changeTripStatus(tripId: Long, statusCode: String?, reason: KeyValue?): SuccessMessageResponse

    suspend fun hasPendingTrip(includePreliminary: Boolean): Boolean
    /**
     * Null is a possible result here, distinct from a count of zero.
     */
    fun getTripsCount(): Int?

    suspend fun setServices(tripId: Long, services: List<Option>?): SuccessMessageResponse?
    fun getLastTrip(): Long?
    fun prepareRoute(prepareStatus: Status?, tariffs: List<Tariff>? = null, force: Boolean = false)

    suspend fun cancelTripPreparation()
    suspend fun createTripFromFavourite(favorite: Template?): Status?
    suspend fun startTrip(tripId: Long): SuccessMessageResponse
    suspend fun hasTripReview(tripId: Long): Boolean
    suspend fun logContactCall(tripId: Long, contactType: String, callType: String): SuccessMessageResponse
    suspend fun reviewTrip(tripId: Long, like: Boolean, keys: Set<String>? = null, comment: String? = null): SuccessMessageResponse?
    suspend fun setTripPrice(tripId: Long, price: Double): SuccessMessageResponse?
    suspend fun cancelTrip(tripId: Long): SuccessMessageResponse?
    suspend fun confirmTrip(tripId: Long): SuccessMessageResponse?
    suspend fun isTripActive(tripId: Long): Boolean

    fun updateTripNote(tripId: Long, note: String)
    suspend fun sendTripEvent(tripId: Long, type: String)
    suspend fun sendTripReceipt(tripId: Long, email: String): SuccessDoubleMessageResponse?
    suspend fun saveTrips(trips: List<Trip>?, updateExisting: Boolean = false, notify: Boolean = true)
    suspend fun loadTrips(): List<Trip>
    /** Drops the trip from the local store (the server deleted it). */
    suspend fun deleteTrip(tripId: Long)
    suspend fun clear()
    suspend fun refreshTrips()
    fun isDownloadingTripsHistory(): Boolean
    suspend fun downloadTripsHistory(): Boolean
    /**
     * notifyNow defaults to true when the caller omits it.
     */
    fun addTripsUpdatesObserver(listener: TripsListener, notifyNow: Boolean = true)
    fun removeTripsUpdatesObserver(listener: TripsListener)

    /**
     * Called with no arguments, force is false and notify is true.
     */
    suspend fun getTrips(force: Boolean = false, notify: Boolean = true): List<Trip>
    suspend fun getTrip(tripId: Long, force: Boolean = false): Trip?
    suspend fun updateTrackOrder(tripId: Long?, details: TrackOrder?)
    suspend fun getTrackOrderByTripId(tripId: Long?): TrackOrder?

    suspend fun syncChanges(lastChanges: TripChanges?)

    /** The trips not over yet. */
    suspend fun getActiveTrips(): List<Trip>
    suspend fun hasTrip(tripId: Long): Boolean
}
