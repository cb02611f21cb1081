package com.priravik.priravik.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.view.MotionEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.carto.core.MapPos
import com.carto.ui.MapView

/**
 * The order and trip screens' map: tells whether the map is moving (Moving while a finger is down
 * or the camera moves, Idle after), and keeps the rider's and the driver's last known locations.
 */
class MapPosResolver(context: Context) : MapView(context) {

    enum class InteractionState { Idle, Moving }

    private val interactionState = MutableLiveData(InteractionState.Idle)
    private var myLocation: Location? = null
    private var driverLocation: Location? = null

    fun getInteractionState(): LiveData<InteractionState> = interactionState

    /** The map is moving: a finger is on it or the camera moves. */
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

    private val cameraStopped = Runnable { interactionState.value = InteractionState.Idle }

    /** A camera move: Moving, then Idle once the move's time has passed; to where it is already, none. */
    override fun setFocusPos(pos: MapPos?, durationSeconds: Float) {
        if (pos == null || pos.x == focusPos.x && pos.y == focusPos.y) return super.setFocusPos(pos, durationSeconds)
        interactionState.value = InteractionState.Moving
        super.setFocusPos(pos, durationSeconds)
        removeCallbacks(cameraStopped)
        postDelayed(cameraStopped, (durationSeconds * 1000).toLong())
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
