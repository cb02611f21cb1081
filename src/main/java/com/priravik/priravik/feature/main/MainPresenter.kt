/*
 * Lists the calls the main screen makes on its presenter. They cover loading and refreshing,
 * starting and stopping updates, pause and resume, and city detection and confirmation. They also
 * cover tracking and active rides, order links and app actions, and the trip screen's result.
 * Three of them (isTrackingRequired, hasActiveRides and onTripResult) suspend and must be called
 * from a coroutine.
 */
package com.priravik.priravik.feature.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse

/** What the main screen asks of its presenter. */
interface MainPresenter {
    fun isNewOrderFlow(): Boolean
    fun loadData(context: Context)
    fun isAppsFlyerEnabled(): Boolean
    fun release()
    fun showRide(rideId: Long)
    fun processIntent(intent: Intent?)
    fun startUpdates()
    fun stopUpdates()
    fun onPause()
    fun onResume()
    suspend fun isTrackingRequired(force: Boolean): Boolean
    suspend fun hasActiveRides(): Boolean
    fun setAddress(point: RoutePointResponse)
    fun checkCity(force: Boolean)
    fun updateState()
    fun requestTracking()
    suspend fun onTripResult(
        rideId: Long, repeat: Boolean, options: ArrayList<Option?>?, comment: String?,
        otherPhone: String?, deliveryInfo: DeliveryInfo?
    )
    fun handleOrderLink(data: Uri, intent: Intent?)
    fun handleAppAction(action: String, data: Uri): Boolean
    fun refresh()
    fun confirmCity()
    fun detectCity()
    fun isOrderEmpty(): Boolean
}
