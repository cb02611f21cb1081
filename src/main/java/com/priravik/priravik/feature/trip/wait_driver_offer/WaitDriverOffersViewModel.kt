/*
 * Tracks an offer value and a status value for one trip, whose id is read from the intent, and
 * exposes both as LiveData. handleIntent must be called first. It starts two flow collections in
 * this view model's scope and registers a trips listener, which onCleared removes. A value is
 * cleared to null whenever the interactor reports that the trip is no longer valid for an offer.
 * Each write uses value on the main thread and postValue otherwise.
 */
package com.priravik.priravik.feature.trip.wait_driver_offer

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.TripsInteractor
import app.interactor.TripsListener
import app.interactor.WaitDriverOffersInteractor
import app.model.Trip
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.WaitDriverOffer
import utils.ThreadUtils
import ui.controls.SingleLiveEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class WaitDriverOffersViewModel(
    private val tripsInteractor: TripsInteractor,
    private val waitDriverOffersInteractor: WaitDriverOffersInteractor
) : CoroutineViewModel() {

    private var tripId: Long? = null

    private val offerState = MutableLiveData<WaitDriverOffer?>()
    private val offerStateLiveData: LiveData<WaitDriverOffer?> = offerState

    /**
     * A SingleLiveEvent, unlike the plain MutableLiveData used for offers.
     */
    private val statusState = SingleLiveEvent<WaitDriverOffer?>()
    private val statusStateLiveData: LiveData<WaitDriverOffer?> = statusState

    private val tripsObserver = object : TripsListener {

        override fun onTripsLoaded(trips: List<Trip>) {
            launch {
                handleTripUpdated(trips)
            }
        }
    }

    private suspend fun handleTripUpdated(trips: List<Trip>) {
        // Returns when the loaded list does not contain the tracked trip.
        val trip = trips.find { it.id == tripId } ?: return
        if (!waitDriverOffersInteractor.isValidForOffer(tripId)) {
            if (ThreadUtils.isMainThread()) offerState.value = null else offerState.postValue(null)
            if (ThreadUtils.isMainThread()) statusState.value = null else statusState.postValue(null)
            return
        }

        // Refills only an empty value, taking just the first emission of the offer flow.
        if (offerState.value == null){
            waitDriverOffersInteractor.getOffer(trip.id, WaitDriverOffer.Type.Offer).first().also {
                if (ThreadUtils.isMainThread()) offerState.value = it else offerState.postValue(it)
            }
        }

        // Returns here when a status is already held, so status is fetched only when empty.
        if (statusState.value != null) return

        waitDriverOffersInteractor.getOffer(trip.id, WaitDriverOffer.Type.Status).first().also {
            if (ThreadUtils.isMainThread()) statusState.value = it else statusState.postValue(it)
        }
    }

    private fun offerToLiveData(tripId: Long, offerType: WaitDriverOffer.Type, liveData: MutableLiveData<WaitDriverOffer?>) {
        waitDriverOffersInteractor
            .getOffer(tripId, offerType)
            .onEach {
                // Each emission is checked again for validity, so an invalid trip yields null
                // instead of the emitted offer.
                val value = if (waitDriverOffersInteractor.isValidForOffer(tripId)) it else null
                if (ThreadUtils.isMainThread()) liveData.value = value else liveData.postValue(value)
            }
            .launchIn(this)
    }

    fun handleIntent(intent: Intent) {
        // -1 marks a missing extra, and in that case nothing is collected or registered.
        val tripId = intent.getLongExtra("ride_id", -1L)
        if (tripId != -1L) {
            this.tripId = tripId
            offerToLiveData(tripId, WaitDriverOffer.Type.Offer, offerState)
            offerToLiveData(tripId, WaitDriverOffer.Type.Status, statusState)
            tripsInteractor.addTripsUpdatesObserver(tripsObserver)
        }
    }

    override fun onCleared() {
        // Unregisters the listener so that the interactor no longer calls into this view model
        // after it is cleared.
        tripsInteractor.removeTripsUpdatesObserver(tripsObserver)
        super.onCleared()
    }

    val statusLiveData: LiveData<WaitDriverOffer?> get() = statusStateLiveData

    val offerLiveData: LiveData<WaitDriverOffer?> get() = offerStateLiveData
}
