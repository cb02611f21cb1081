/*
 * Contract for exchanging trip lists with the wear side: requesting and sending trips, and
 * registering or unregistering a WearMessageReceiver for incoming actions.
 */
package wear.sync

import com.priravik.feature.wear.models.WearTrip

interface WearTripMessenger {
    suspend fun requestTrips()
    suspend fun registerReceiver(messageReceiver: WearMessageReceiver)
    suspend fun unregisterReceiver(messageReceiver: WearMessageReceiver)
    fun sendTrips(trips: List<WearTrip>)
}

/** The name the wiring modules use. */
typealias WearTripManager = WearTripMessenger
