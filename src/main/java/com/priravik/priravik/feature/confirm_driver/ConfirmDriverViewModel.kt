/*
 * Loads one trip and drives the driver-confirmation screen through one-shot LiveData events. At
 * creation the trip is looked up in the memory cache under "Trips", with the interactor as a
 * fallback. A valid trip is published, registers this object for trip updates and starts a
 * repeating confirmSuccess pulse. A null id or an invalid trip emits orderNotFound. Each
 * trips-loaded callback and retryCheckOrder re-read the current trip, confirm either ends the flow
 * or reloads the trip and emits checkOrder, and onCleared stops the pulse and unregisters.
 */
package com.priravik.priravik.feature.confirm_driver

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.ActionDispatcher
import app.interactor.ChatEvent
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import app.model.Trip
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.tools.remoteconfig.RemoteConfigManager
import cache.MemoryCache
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Public property trip is updated when trip updates are received.
 */
class ConfirmDriverViewModel(
        private val tripsInteractor: TripsInteractor,
        private val tripFieldsHandlerManager: ActionDispatcher,
        private val remoteConfigManager: RemoteConfigManager,
        private val memoryCache: MemoryCache,
        tripId: Long?
) : CoroutineViewModel(), TripsListener {

    /**
     * Holds the pulse loop; it is non-null only from startNotifications until stopNotifications.
     */
    private var tripJob: Job? = null

    private val mutableTrip = MutableLiveData<Trip>()
    val trip: LiveData<Trip> = mutableTrip

    private val mutableCheckOrder = MutableLiveData<Unit>()
    val checkOrder: LiveData<Unit> = mutableCheckOrder

    private val mutableOrderNotFound = MutableLiveData<Unit>()
    val orderNotFound: LiveData<Unit> = mutableOrderNotFound

    private val mutableConfirmSuccess= MutableLiveData<Unit>()
    val confirmSuccess: LiveData<Unit> = mutableConfirmSuccess

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    init {
        if (tripId != null) {
            launch {
                // The cache value is used only if it casts to a List<Trip> containing this id;
                // anything else falls through to the IO lookup.
                val trip = (memoryCache.get("Trips") as? List<Trip>)?.find { it.id == tripId }
                        ?: withContext(Dispatchers.IO) {
                            // Posted rather than set because this block runs on the IO dispatcher;
                            // getTrip is called only when findTrip returns null.
                            mutableLoading.postValue(true)
                            tripsInteractor.findTrip(tripId)
                                    ?: tripsInteractor.getTrip(tripId, true)
                        }

                if (trip != null && trip.isValid) {
                    mutableTrip.value = trip
                    mutableLoading.value = false
                    tripsInteractor.addTripsUpdatesObserver(this@ConfirmDriverViewModel)
                    startNotifications()
                } else {
                    mutableOrderNotFound.value = Unit
                }
            }
        } else {
            mutableOrderNotFound.postValue(Unit)
        }
    }

    private fun checkOrder() {
        launch {
            // With no trip published yet the id is null, so trip is null and orderNotFound fires.
            val trip = mutableTrip.value?.id?.let {
                tripsInteractor.findTrip(it)
            }

            if (trip != null && trip.isValid) {
                mutableTrip.value = trip
            } else {
                mutableOrderNotFound.value = Unit
            }
        }
    }

    private fun startNotifications() {
        // The guard keeps a repeat call from starting a second loop while one is running.
        if (tripJob?.isActive != true) {
            tripJob = launch(Dispatchers.Main) {
                while (isActive) {
                    // Emits immediately, then again every 5000 ms until the job is cancelled.
                    mutableConfirmSuccess.value = Unit
                    delay(TimeUnit.SECONDS.toMillis(5))
                }
            }
        }
    }

    private fun stopNotifications() {
        tripJob?.cancel()
        tripJob = null
    }

    override fun onCleared() {
        super.onCleared()
        stopNotifications()
        // The observer is added in init only after a valid trip is found.
        tripsInteractor.removeTripsUpdatesObserver(this)
    }

    override fun onTripsLoaded(trips: List<Trip>) {
        checkOrder()
    }

    fun confirm(message: String) {
        mutableLoading.postValue(true)
        launch {
            try {
                val tripId = mutableTrip.value?.id
                if (tripId != null && tripsInteractor.hasTrip(tripId)) {
                    // The leave event is dispatched only when the cached config string equals "1";
                    // either way a known trip ends with orderNotFound.
                    if ("1" == remoteConfigManager.getCachedString("enableAlreadyLeavingOnConfirmDriverButton"))
                        tripFieldsHandlerManager.runAction(ChatEvent.IamOutEvent(tripId, message))
                    mutableOrderNotFound.value = Unit
                    return@launch
                }
                // a missing or unknown trip falls through to the reload below
                throw IllegalStateException()
            } catch (e: Exception) {
                // Any exception, including the one thrown for a missing or unknown trip, clears
                // loading and replaces the trip with findTrip's result, which may be null. It then
                // emits checkOrder.
                mutableLoading.value = false
                mutableTrip.value = mutableTrip.value?.let {
                    tripsInteractor.findTrip(it.id)
                }
                mutableCheckOrder.value = Unit
            }
        }
    }

    fun retryCheckOrder() {
        checkOrder()
    }
}
