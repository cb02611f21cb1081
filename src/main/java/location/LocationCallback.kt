package location

import android.location.Location

/** A one-off subscriber to LocationCenter's updates; override what is needed. */
abstract class LocationCallback {
    open fun onLocationUpdated(location: Location?) {}
    open fun onStateChanged(state: LocationState, data: Any?) {}
}
