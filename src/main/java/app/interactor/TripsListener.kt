/*
 * Callback given the whole trips list each time the store reports it.
 */
package app.interactor

import app.model.Trip

interface TripsListener {
    fun onTripsLoaded(trips: List<Trip>)
}
