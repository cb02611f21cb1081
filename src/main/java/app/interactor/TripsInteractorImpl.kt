package app.interactor

import app.model.Trip
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TripsInteractorImpl() {

    /**
     * With hardUpdate false only the local copy is read; otherwise the server is queried and null
     * means the request failed or no trip came back.
     */
    private suspend fun getTrip(tripId: Long, hardUpdate: Boolean): Trip? {
        if (!hardUpdate) {
            return findTrip(tripId)
        }
        // Availability is read before the request so the local trip is deleted only when the
        // network was up and the server still returned no trip.
        val success = networkManager.isAvailable()
        serverApi.getTripHistory(tripId, lastTripId).also { response ->
            if (response == null || !response.success) {
                return null
            }
            syncChanges(response.changes)
            // A status entry takes precedence over a joint trip entry.
            val json = (response.statuses?.getOrNull(0)
                ?: response.jointTrips?.getOrNull(0))
            val trip: Trip? = json
            if (trip != null) {
                saveTrips(listOf(trip), true)
            } else if (success) {
                deleteTripFromRepositoryOf(tripId)
                return null
            }
            trip?.let {
                tryToChangeTripOf(it)
            }
            return trip
        }
    }

    private val updatesRunnable: Runnable = object : Runnable {
        override fun run() {
            // On failure this handler schedules the next poll itself, so an error does not end
            // polling.
            val exceptionHandler = UpdatesExceptionHandler(CoroutineExceptionHandler)
            GlobalScope.launch(Dispatchers.Default + exceptionHandler) {
                getTrips(hardUpdate = true)
                // Polls again after 10 s while updates are active
                if (updatesActive) {
                    // Cancelling first keeps at most one delayed poll pending.
                    updatesJob?.cancel()
                    updatesJob = launch(Dispatchers.Default) {
                        delay(10000)
                        run()
                    }
                }
            }
        }

        inner class UpdatesExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                if (updatesActive) {
                    updatesJob?.cancel()
                    updatesJob = GlobalScope.launch {
                        delay(10000)
                        run()
                    }
                }
            }
        }
    }

    /**
     * Swallows every exception.
     */
    private class NotifyExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
    }

    /**
     * Swallows every exception.
     */
    private class SilentExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
    }

    private suspend fun notifyTripEvent(tripId: Long, type: String) {
        serverApi.selectType(tripId, type)
    }
}
