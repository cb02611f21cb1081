package app.interactor

import app.model.Trip

/** Trip actions the rider takes from outside the trip screen (e.g. "I'm already out"). */
interface ActionDispatcher {
    /** Sends the action; true when the server took it. */
    suspend fun runAction(action: ChatEvent): Boolean
    fun doActionAsync(action: ChatEvent, callback: ((Boolean) -> Unit)?)
    /** Adds the actions the trip offers now to its services. */
    suspend fun updateTrip(trip: Trip): Trip
}
