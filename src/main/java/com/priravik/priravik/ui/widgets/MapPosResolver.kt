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

    enum class InteractionState { Idle, Moving }

    private val interactionState = MutableLiveData(InteractionState.Idle)
    private var myLocation: Location? = null
    private var driverLocation: Location? = null

    fun getInteractionState(): LiveData<InteractionState> = interactionState

    /** A finger is on the map. */
    val isMoving: Boolean
        get() = interactionState.value == InteractionState.Moving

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
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> interactionState.value = InteractionState.Moving
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> interactionState.value = InteractionState.Idle
        }
        return super.onTouchEvent(event)
    }

    companion object {
        fun create(context: Context): MapPosResolver = MapPosResolver(context)
    }
}
