package repository

import app.model.Trip
import kotlinx.coroutines.flow.StateFlow

/** The trip being edited (edit trip, edit or add favourite), shared by the edit screen's view models. */
interface TripRepository {
    fun get(): StateFlow<Trip?>
    suspend fun save(trip: Trip?)
}
