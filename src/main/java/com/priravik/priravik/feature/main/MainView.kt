/*
 * Declares what the main screen offers its callers: availability and trip or order queries,
 * progress, loading and dialog display, route point and city updates, deep link, action and intent
 * handling, and in-app update checks. checkPreliminary and createOrder are suspend functions, so
 * they must be called from a coroutine. updateCity and startInAppUpdateChecking default their
 * Boolean parameters to false.
 */
package com.priravik.priravik.feature.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse

interface MainView {
    fun isAvailable(): Boolean

    suspend fun checkPreliminary(includePreliminary: Boolean): Boolean

    fun showDialog()

    fun hideProgress()

    fun updateCity(force: Boolean = false)

    fun showLoading()

    suspend fun createOrder(
        tripId: Long, repeat: Boolean, options: ArrayList<Option?>?, comment: String?,
        otherPhone: String?, deliveryInfo: DeliveryInfo?
    )

    fun resetState()

    fun setRoutePoint(routePoint: RoutePointResponse?)

    fun clearRoutePoints()

    fun showError()

    fun handleDeepLink(data: Uri?, uri: Intent?)

    fun openDrawer()

    fun isTripActive(): Boolean

    fun selectTrip(trip: Long)

    fun hasPendingOrder(): Boolean

    fun handleAction(action: String, uri: Uri): Boolean

    fun refreshOrders()

    fun dismiss()

    fun canUseDiscount(): Boolean

    fun handleIntent(intent: Intent?)

    fun startInAppUpdateChecking(activity: Activity, dialogMode: Boolean = false)
}
