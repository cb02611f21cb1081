package app.data

import app.model.Trip
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import repository.TripRepository

/** Holds the trip being edited in memory; each save replaces it and reaches the collectors. */
class EditableTripRepositoryImpl : TripRepository {
    private val state = MutableStateFlow<Trip?>(null)

    override fun get(): StateFlow<Trip?> = state.asStateFlow()

    override suspend fun save(trip: Trip?) {
        state.value = trip
    }
}
