/*
 * Declares the state and actions the tracking service uses. It offers plain queries for tracking,
 * silent mode and cached orders, suspend calls for trip actions that return a response or a
 * Boolean, and setters for notes, details, orders and per-trip flags. It also has hooks for when
 * the service starts and stops.
 */
package com.priravik.priravik.feature.services.tracking

import android.content.Context
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.status.Status

interface TrackingDataSource {
    fun isTracking(): Boolean
    fun onServiceStopped()
    fun isSilentMode(): Boolean
    fun currentOrders(): List<Status>?
    fun hasActiveOrders(): Boolean
    /**
     * Takes a nullable id, so callers may pass an id they do not have.
     */
    fun findOrder(id: Long?): Status?
    fun callCenterPhone(): String?
    suspend fun extendSearch(tripId: Long): SuccessMessageResponse
    suspend fun shouldConfirmDriver(tripId: Long?): Boolean
    suspend fun cancelOrder(tripId: Long, reason: KeyValue): SuccessMessageResponse
    suspend fun confirmWaiting(context: Context, tripId: Long): Boolean
    fun storeTripNote(tripId: Long, note: String)
    fun saveTripDetails(tripId: Long, details: String)
    fun updateOrders(value: List<Status>?)
    /** Per-trip flags (e.g. that a dialog was shown), kept for the life of the process. */
    fun setFlag(tripId: Long?, flag: String)
    /**
     * Clears a flag that setFlag stored for the same trip and flag name.
     */
    fun resetFlag(tripId: Long?, flag: String)
    fun onServiceStarted()
}
