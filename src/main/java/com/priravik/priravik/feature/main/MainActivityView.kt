package com.priravik.priravik.feature.main

import android.os.Bundle
import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.struct.City
import state.MainState

/** What the main presenter tells the main screen. */
interface MainActivityView : BaseViewContract {
    fun render(state: MainState)
    fun showTripsBadge(count: Int)
    fun showMenuBadge(visible: Boolean, count: Int)
    fun showCity(orderCalculatorVisible: Boolean, selectedCity: City)
    fun onCityDetected(city: City, showCityDialog: Boolean)
    fun selectCity(denyClose: Boolean)
    fun openRide(rideId: Long)
    fun openTrips()
    fun openMenu()
    fun openOrder(after: (() -> Unit)? = null)
    /** Opens the order tab and taps its order button, which asks what the order needs. */
    fun pressOrderButton()
    fun onUpdateAvailable(message: String, link: String): Boolean
    fun relogin()
    fun close()
    fun startTripActivity(extras: Bundle?)
}
