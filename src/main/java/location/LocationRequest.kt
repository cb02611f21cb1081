package location

import android.location.Location

/** A screen or service that follows the location through LocationCenter. */
interface LocationRequest {
    fun onLocationUpdated(location: Location?)
    fun onLocationStateChanged(state: LocationState, data: Any?)
}
