/*
 * Holds the state of a trip review (trip id, like flag, chosen keys and comment) and sends it to
 * the trips interactor. Loading reads that state from a bundle and publishes the list of keys to
 * offer, while saveState writes it back under the same keys so it survives recreation. The results
 * of sending are reported as one-off success or error events.
 */
package com.priravik.priravik.feature.trip.review

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.interactor.AuthRepository
import app.interactor.TripsInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

class ReviewTripViewModel(
    private val authInteractor: AuthRepository,
    private val tripsInteractor: TripsInteractor,
    private val remoteConfigManager: RemoteConfigManager
) : CoroutineViewModel() {

    private var tripId: Long? = null
    private var like: Boolean? = null
    private var selectedKeys: HashSet<String>? = null
    private var comment: String? = null
    private val successEvent = SingleLiveEvent<Unit>()
    val successLiveData: LiveData<Unit> get() = successEvent
    private val reviewData = MutableLiveData<ReviewDataset>()
    val reviewLiveData: LiveData<ReviewDataset> get() = reviewData
    private val errorEvent = SingleLiveEvent<String?>()
    val errorLiveData: LiveData<String?> get() = errorEvent

    private fun isCommentInputNeeded(): Boolean {
        // The comment field is shown only when the cached value parses to the integer 1; a missing
        // or non-numeric value hides it.
        return remoteConfigManager.getCachedString("needShowCommentInputForNegativeRateOrder")?.toIntOrNull() == 1
    }

    fun loadReviewData(args: Bundle?) {
        // A null bundle keeps whatever fields an earlier call set, while a bundle without the trip
        // key gives a tripId of -1 rather than null.
        if (args != null) {
            tripId = args.getLong("extraTripId", -1L)
            like = args.getBoolean("extraLike", false)
            selectedKeys = args.getSerializable("extraSelectedKeys") as? HashSet<String>
            comment = args.getString("extraComment")
        }
        if (tripId == null) {
            // With no trip to review, the success event is raised, which the activity treats as
            // done and closes.
            successEvent.value = Unit
        } else {
            // A like offers the positive keys and anything else offers the negative ones, so a
            // null like counts as negative; missing country data gives an empty list.
            val keys = if (like == true) authInteractor.getCountries()?.positiveKeys else authInteractor.getCountries()?.negativeKeys
            reviewData.value = ReviewDataset(keys ?: ArrayList(), selectedKeys, comment, isCommentInputNeeded())
        }
    }

    fun saveState(outState: Bundle) {
        // The trip id and like flag are written only when set, but selectedKeys and comment are
        // written even when null.
        tripId?.let { outState.putLong("extraTripId", it) }
        like?.let { outState.putBoolean("extraLike", it) }
        outState.putSerializable("extraSelectedKeys", selectedKeys)
        outState.putString("extraComment", comment)
    }

    fun sendReview() {
        // Does nothing without a trip id. The request runs on the IO dispatcher, so results are
        // posted with postValue, and a null response reports a null message.
        tripId?.let { tripId ->
            launch(Dispatchers.IO) {
                val response = tripsInteractor.reviewTrip(tripId, like == true, selectedKeys, comment)
                if (response?.success == true) {
                    successEvent.postValue(Unit)
                } else {
                    errorEvent.postValue(response?.message)
                }
            }
        }
    }

    fun setComment(comment: String?) {
        this.comment = comment
    }

    fun setSelectedKeys(keys: HashSet<String>) {
        this.selectedKeys = keys
    }
}
