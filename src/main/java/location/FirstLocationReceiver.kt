package location

import android.location.Location

/** The first location fix of this start, shared by the splash and the order panel. */
interface FirstLocationReceiver {

    /** Told once, when a fix is had. */
    interface Listener {
        fun onFirstLocationReceived(location: Location)
    }

    fun getLocation(): Location?

    fun setLocation(location: Location?)

    /** Waits for a fix for [listener]; a fix already had is handed over at once. */
    fun start(listener: Listener)

    fun stop(listener: Listener)
}
