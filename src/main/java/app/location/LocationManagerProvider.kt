/*
 * Adapts Android's LocationManager to the LocationProvider contract. start registers for updates
 * from one provider chosen at construction, fixes that pass a filter go to the listener, and stop
 * unregisters. A STOPPED, STARTED and SUSPENDED state gates these calls, and its setter reports
 * only real changes to the listener. Provider enable and disable callbacks move between STARTED
 * and SUSPENDED. Failures come back as a LocationError value.
 */
package app.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import com.priravik.tools.extension.isPermissionGranted
import geo.LocationError
import geo.ProviderState
import provider.LocationProvider
import provider.LocationProviderListener
import utils.ContextUtils

class LocationManagerProvider(
    private val context: Context,
    private val minTime: Long = 10_000,
    private val minDistance: Float = 1f
) : LocationProvider, LocationListener {
    private val tag = "LocationManagerProvider"
    private var listener: LocationProviderListener? = null
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private val providerName = findProviderName()

    /**
     * Chosen once, when the object is built: network if enabled, else GPS, else null. A null
     * choice makes start fail and getLastKnownLocation return null.
     */
    private fun findProviderName(): String? {
        return when {
            ContextUtils.isProviderEnabled(context, LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            ContextUtils.isProviderEnabled(context, LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            else -> null
        }
    }

    override var state: ProviderState = ProviderState.STOPPED
        /**
         * Equal values are skipped, so repeated assignments notify at most once; while listener is
         * null, nobody is notified.
         */
        private set(value) {
            if (field == value) return
            field = value
            listener?.onStateChanged(value)
        }

    override suspend fun checkAvailability(): LocationError? {
        if (locationManager == null) {
            return LocationError(
                Exception("$tag: Could't get LocationManager"), null
            )
        }
        // Only fine location permission is checked here; whether a provider was found is not.
        if (!context.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return LocationError(
                Exception("$tag: No permission"), null
            )
        }
        return null
    }

    /**
     * Returns null when no provider was found, permission is missing, the manager is absent or the
     * cached fix fails isBadLocation.
     */
    override suspend fun getLastKnownLocation(): Location? {
        return if (!TextUtils.isEmpty(providerName) && context.isPermissionGranted(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            locationManager?.getLastKnownLocation(
                providerName!!
            ).takeIf { !isBadLocation(it) }
        } else {
            null
        }
    }

    override suspend fun stop(): LocationError? {
        if (state == ProviderState.STOPPED) return LocationError(
            Exception("$tag: Stop failed [already stopped]"), null
        )
        val locationManager = locationManager
        // The listener is cleared before the state change, so the STOPPED transition is not
        // reported to it and no later fix reaches it.
        listener = null
        state = ProviderState.STOPPED
        if (locationManager != null) {
            locationManager.removeUpdates(this)
        } else {
            return LocationError(
                Exception("$tag: Stop failed [0]"), null
            )
        }
        return null
    }

    override suspend fun start(listener: LocationProviderListener): LocationError? {
        // SUSPENDED also counts as started here, so it too gets the already-started error.
        if (state != ProviderState.STOPPED) return LocationError(
            Exception("$tag: Start failed [already started]"), null
        )
        // Stored before the checks. On failure the state is already STOPPED, so the setter sends
        // no notice.
        this.listener = listener
        val error = checkAvailability()

        return if (error == null) { //Permission is granted
            if (TextUtils.isEmpty(providerName)) {
                state = ProviderState.STOPPED
                LocationError(
                    Exception("$tag: Start failed [0]"), null
                )
            } else {
                val locationManager = locationManager
                if (locationManager != null) {
                    state = ProviderState.STARTED
                    locationManager.requestLocationUpdates(
                        providerName!!,
                        minTime,
                        minDistance,
                        this
                    )
                    null
                } else {
                    state = ProviderState.STOPPED
                    LocationError(
                        Exception("$tag: Start failed [1]"), null
                    )
                }
            }
        } else {
            state = ProviderState.STOPPED
            error
        }
    }

    override fun onLocationChanged(location: Location) {
        if (!isBadLocation(location)) listener?.apply {
            onLocationUpdated(location)
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {
        // Resumes only from SUSPENDED and only for the chosen provider; the second STARTED
        // assignment is a no-op in the setter.
        if (!TextUtils.isEmpty(providerName) && providerName == provider && state == ProviderState.SUSPENDED) {
            state = ProviderState.STARTED
            locationManager?.apply {
                state = ProviderState.STARTED
                requestLocationUpdates(
                    providerName!!,
                    minTime,
                    minDistance,
                    this@LocationManagerProvider
                )
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
        // Only marks the state SUSPENDED; updates stay registered, and onProviderEnabled registers
        // again when the provider returns.
        if (!TextUtils.isEmpty(providerName) && providerName == provider && state == ProviderState.STARTED) {
            state = ProviderState.SUSPENDED
        }
    }

    private fun isBadLocation(location: Location?): Boolean {
        if (location == null) return true
        // A fix at exactly latitude 0 and longitude 0 with bearing 0 is dropped as bad; a fix at
        // 0,0 with any other bearing passes.
        return location.latitude == 0.0 && location.longitude == 0.0 && location.bearing == 0.0f
    }
}
