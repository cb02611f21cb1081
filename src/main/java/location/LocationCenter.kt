/*
 * Follows the device location through the system LocationManager for two kinds of subscriber,
 * LocationRequest and LocationCallback, which share one LocationListener registered on the GPS and
 * network providers while running. Adding either kind calls startUpdates; removing one calls
 * stopIfUnused, which unregisters only once both sets are empty. Each fix passes through publish,
 * which stores it and fans it out to both sets, and each state change passes through notifyState.
 * The first STOPPED also completes the stopped deferred that awaitStop waits on.
 */
package location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The device location for the whole app, from the system's location providers (GPS and network).
 * Updates run while anyone listens; without the location permission they stop at once.
 */
class LocationCenter(context: Context) {

    /**
     * The application context is kept, so this app-wide center holds on to no screen's context.
     */
    private val context = context.applicationContext
    /**
     * Can be null; every use goes through ?. and then behaves as if no provider were enabled.
     */
    private val manager = this.context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    /**
     * Copy-on-write sets let publish and notifyState iterate a snapshot while subscribers add or
     * remove themselves inside a callback, as requestLocation does. Adding the same subscriber
     * twice has no effect.
     */
    private val requests = CopyOnWriteArraySet<LocationRequest>()
    private val callbacks = CopyOnWriteArraySet<LocationCallback>()
    private var running = false
    /**
     * Completes on the first STOPPED and is never reset, so after that awaitStop returns at once.
     */
    private val stopped = CompletableDeferred<Unit>()

    /**
     * Written by publish on the main looper and read from any thread through lastLocation.
     */
    @Volatile
    private var last: Location? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) = publish(location)
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {
            // STOPPED goes out only when neither GPS nor network is still enabled. The listener is
            // not unregistered here.
            val anyEnabled = manager?.getProviders(true).orEmpty()
                .any { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
            if (running && !anyEnabled) notifyState(LocationState.STOPPED)
        }
    }

    /** The latest fix, or the providers' last known one. */
    @get:JvmName("lastLocationValue")
    val lastLocation: Location?
        get() = last ?: lastKnown()

    /**
     * The property getter is renamed with JvmName so that its JVM signature does not clash with
     * this function.
     */
    fun getLastLocation(): Location? = lastLocation

    @SuppressLint("MissingPermission")
    fun lastKnown(): Location? {
        // Every enabled provider is asked, not only GPS and network. Providers that throw or
        // return null are skipped, and the newest fix by time wins: a GPS fix at time 1000 and a
        // network fix at 1500 give the network one.
        if (!hasPermission()) return null
        val providers = manager?.getProviders(true).orEmpty()
        return providers.mapNotNull { runCatching { manager?.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    suspend fun awaitLastKnown(): Location? = lastLocation

    /** Returns once the center can answer (at once: the providers are read directly). */
    suspend fun awaitInitialized() {}

    /** A current location: the latest one, else the first update within 10 seconds. */
    suspend fun requestLocation(): Location? {
        // Any known fix is returned at once, however old, and no updates are requested.
        lastLocation?.let { return it }
        // complete ignores every call after the first, so only the first update or STOPPED counts.
        val result = CompletableDeferred<Location?>()
        val callback = object : LocationCallback() {
            override fun onLocationUpdated(location: Location?) {
                result.complete(location)
            }

            override fun onStateChanged(state: LocationState, data: Any?) {
                if (state == LocationState.STOPPED) result.complete(null)
            }
        }
        // When permission or providers are missing, startUpdates sends STOPPED synchronously, so
        // result already holds null before the await.
        requestUpdates(callback)
        return try {
            withTimeoutOrNull(10_000L) { result.await() }
        } finally {
            // The callback is removed even on timeout or cancellation, so updates can stop if it
            // was the last subscriber.
            removeUpdates(callback)
        }
    }

    fun addListener(request: LocationRequest) {
        requests.add(request)
        startUpdates()
    }

    fun removeListener(request: LocationRequest) {
        requests.remove(request)
        stopIfUnused()
    }

    fun hasListener(request: LocationRequest): Boolean = request in requests

    /**
     * Updates started this way, with no subscriber, keep running until a later removal leaves both
     * sets empty.
     */
    fun requestLocationUpdates() = startUpdates()

    /** The outcome of a settings check: [error] is set when location is off. */
    class SettingsCheck(val error: Exception?)

    /** Whether the location providers are on; no Play services here to offer a resolution. */
    fun checkLocationSettings(): SettingsCheck =
        if (manager != null && androidx.core.location.LocationManagerCompat.isLocationEnabled(manager)) SettingsCheck(null)
        else SettingsCheck(IllegalStateException("location is off"))

    fun requestUpdates(callback: LocationCallback) {
        callbacks.add(callback)
        startUpdates()
    }

    fun removeUpdates(callback: LocationCallback) {
        callbacks.remove(callback)
        stopIfUnused()
    }

    fun subscribe(callback: LocationCallback) = requestUpdates(callback)

    fun unsubscribe(callback: LocationCallback) = removeUpdates(callback)

    /** Suspends until updates stop for lack of permission or providers. */
    suspend fun awaitStop() = stopped.await()

    @SuppressLint("MissingPermission")
    @Synchronized
    fun startUpdates() {
        if (running) return
        val providers = manager?.getProviders(true).orEmpty()
            .filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
        // The STOPPED state also reaches the subscriber that was just added.
        if (!hasPermission() || providers.isEmpty()) {
            notifyState(LocationState.STOPPED)
            return
        }
        running = true
        // Updates are requested every 5000 ms with no minimum distance and delivered on the main
        // looper. The one listener serves both providers, so a single removeUpdates call drops
        // both registrations.
        providers.forEach { manager?.requestLocationUpdates(it, 5_000L, 0f, listener, Looper.getMainLooper()) }
        notifyState(LocationState.STARTED)
    }

    @Synchronized
    private fun stopIfUnused() {
        if (!running || requests.isNotEmpty() || callbacks.isNotEmpty()) return
        running = false
        manager?.removeUpdates(listener)
    }

    private fun publish(location: Location) {
        // last is set before the fan-out, so subscribers reading lastLocation already see this
        // fix.
        last = location
        requests.forEach { it.onLocationUpdated(location) }
        callbacks.forEach { it.onLocationUpdated(location) }
    }

    private fun notifyState(state: LocationState) {
        if (state == LocationState.STOPPED) stopped.complete(Unit)
        requests.forEach { it.onLocationStateChanged(state, null) }
        callbacks.forEach { it.onStateChanged(state, null) }
    }

    /**
     * Either the fine or the coarse location permission is enough.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
