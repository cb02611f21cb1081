package com.priravik.priravik.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.view.MotionEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.carto.ui.MapView

/**
 * The trip screen's map: tells whether the user is moving the map (Moving while a finger is down,
 * Idle after), and keeps the rider's and the driver's last known locations.
 */
class MapPosResolver(context: Context) : MapView(context) {

    enum class State { Idle, Moving }

    private val interactionStateData = MutableLiveData(State.Idle)
    private var myLocation: Location? = null
    private var driverLocation: Location? = null

    val interactionState: LiveData<State> get() = interactionStateData

    /** True while a finger moves the map: map results and clicks wait until it is idle again. */
    val isLoaded: Boolean get() = interactionStateData.value == State.Moving

    fun getMyLocation(): Location? = myLocation

    fun setMyLocation(location: Location?) {
        myLocation = location
    }

    fun getDriverLocation(): Location? = driverLocation

    fun setDriverLocation(location: Location?) {
        driverLocation = location
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> interactionStateData.value = State.Moving
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> interactionStateData.value = State.Idle
        }
        return super.onTouchEvent(event)
    }

    companion object {
        fun create(context: Context): MapPosResolver = MapPosResolver(context)
    }
}
