/*
 * Gives each waiting listener one location. start answers at once from a fix that is still fresh;
 * otherwise it queues the listener and requests updates. The first non-null update is stored, goes
 * to every queued listener and unregisters the callback. stop unregisters the callback once no
 * listener is left.
 */
package app.location

import android.location.Location
import location.FirstLocationReceiver
import location.LocationCallback
import location.LocationCenter

/** A fix counts as this start's first location while younger than [maxAgeMs]. */
class FirstLocationReceiverImpl(
    private val locationCenter: LocationCenter,
    private val maxAgeMs: Long,
) : FirstLocationReceiver {

    private var location: Location? = null
    private var receivedAt = 0L
    private val listeners = LinkedHashSet<FirstLocationReceiver.Listener>()

    private val callback = object : LocationCallback() {
        override fun onLocationUpdated(location: Location?) {
            location ?: return
            setLocation(location)
            // The queue is copied and cleared under the lock before any listener is called, so a
            // listener that calls start or stop does not change the set being read.
            val waiting = synchronized(listeners) { listeners.toList().also { listeners.clear() } }
            locationCenter.removeUpdates(this)
            waiting.forEach { it.onFirstLocationReceived(location) }
        }
    }

    /**
     * With maxAgeMs 60000, a fix stored 30 s ago is returned; one stored 90 s ago gives null but
     * stays stored.
     */
    override fun getLocation(): Location? =
        location?.takeIf { System.currentTimeMillis() - receivedAt <= maxAgeMs }

    override fun setLocation(location: Location?) {
        this.location = location
        receivedAt = System.currentTimeMillis()
    }

    override fun start(listener: FirstLocationReceiver.Listener) {
        getLocation()?.let {
            listener.onFirstLocationReceived(it)
            return
        }
        synchronized(listeners) { listeners.add(listener) }
        locationCenter.requestUpdates(callback)
    }

    override fun stop(listener: FirstLocationReceiver.Listener) {
        val empty = synchronized(listeners) {
            listeners.remove(listener)
            listeners.isEmpty()
        }
        if (empty) locationCenter.removeUpdates(callback)
    }
}
