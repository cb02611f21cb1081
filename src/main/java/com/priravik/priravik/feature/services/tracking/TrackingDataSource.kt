package com.priravik.priravik.feature.services.tracking

import android.content.Context
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.status.Status

interface TrackingDataSource {
    fun isTracking(): Boolean
    fun refreshTrips()
    fun hasPendingUpdates(): Boolean
    /**
     * Error handlers republish this list after failures, so it may be stale or null.
     */
    var statuses: List<Status>?
    fun findStatus(id: Long?): Status?
    fun getTripToken(): String?
    suspend fun confirmTrip(tripId: Long): SuccessMessageResponse
    /**
     * Accepts a null id, unlike the other trip calls.
     */
    suspend fun isTripCancelable(tripId: Long?): Boolean
    suspend fun cancelTrip(tripId: Long, reason: KeyValue): SuccessMessageResponse
    suspend fun prepareTripRoute(context: Context, tripId: Long): Boolean
    fun storeTripNote(tripId: Long, note: String)
    fun saveTripDetails(tripId: Long, details: String)
    fun clearTrips()
}
