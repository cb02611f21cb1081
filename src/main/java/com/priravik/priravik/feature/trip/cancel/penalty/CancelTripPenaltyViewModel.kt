/*
 * Drives the trip-cancellation penalty screen: loadFromIntent reads a CancelTripPenaltyInfo extra
 * and spreads its title, HTML-parsed texts and buttons across separate LiveData streams, or
 * reports Failure if the extra is absent. A button click disables the buttons, shows progress and
 * launches confirmCancel, then publishes Success or Failure through the one-shot result event.
 * Every LiveData write checks the thread, setting the value directly on the main thread and
 * posting it otherwise.
 */
package com.priravik.priravik.feature.trip.cancel.penalty

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.tools.StringExtension
import ui.controls.SingleLiveEvent
import app.extensions.isTrue
import app.interactor.TripCancelService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import utils.ThreadUtils

class CancelTripPenaltyViewModel(private val cancelTripPenaltyInteractor: TripCancelService): CoroutineViewModel() {

    private val loadingData = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    private val titleData = MutableLiveData<String>()
    val title: LiveData<String> = titleData

    private val firstTextData = MutableLiveData<CharSequence>()
    val firstText: LiveData<CharSequence> = firstTextData

    private val secondTextData = MutableLiveData<CharSequence>()
    val secondText: LiveData<CharSequence> = secondTextData

    private val thirdTextData = MutableLiveData<CharSequence>()
    val thirdText: LiveData<CharSequence> = thirdTextData

    private val buttonsData = MutableLiveData<List<CancelTripPenaltyInfo.Button>>()
    val buttons: LiveData<List<CancelTripPenaltyInfo.Button>> = buttonsData

    private val buttonsEnabledData = MutableLiveData<Boolean>()
    val buttonsEnabled: LiveData<Boolean> = buttonsEnabledData

    private val progressVisibleData = MutableLiveData<Boolean>()
    val progressVisible: LiveData<Boolean> = progressVisibleData


    private val resultData = SingleLiveEvent<CancelTripResult>()
    val result: LiveData<CancelTripResult> = resultData

    /**
     * Holds the latest confirm call, so a new click cancels the previous request before starting
     * the next one.
     */
    private var job: Job? = null

    /**
     * The three texts pass through StringExtension.fromHtml, and a null button list becomes an
     * empty list, so buttons is never set to null.
     */
    private fun showPenaltyInfo(penaltyInfo: CancelTripPenaltyInfo) {
        if (ThreadUtils.isMainThread()) titleData.value = penaltyInfo.title else titleData.postValue(penaltyInfo.title)

        StringExtension.fromHtml(penaltyInfo.firstText).let {
            if (ThreadUtils.isMainThread()) firstTextData.value = it else firstTextData.postValue(it)
        }

        StringExtension.fromHtml(penaltyInfo.secondText).let {
            if (ThreadUtils.isMainThread()) secondTextData.value = it else secondTextData.postValue(it)
        }

        StringExtension.fromHtml(penaltyInfo.thirdText).let {
            if (ThreadUtils.isMainThread()) thirdTextData.value = it else thirdTextData.postValue(it)
        }

        (penaltyInfo.buttons ?: emptyList()).let {
            if (ThreadUtils.isMainThread()) buttonsData.value = it else buttonsData.postValue(it)
        }
    }

    /**
     * Besides the base logging, any throwable passed here is surfaced to the screen as a Failure
     * result.
     */
    override fun logException(throwable: Throwable) {
        super.logException(throwable)
        if (ThreadUtils.isMainThread()) resultData.value = CancelTripResult.Failure else resultData.postValue(CancelTripResult.Failure)
    }

    fun actionButtonClick(button: CancelTripPenaltyInfo.Button) {
        if (ThreadUtils.isMainThread()) buttonsEnabledData.value = false else buttonsEnabledData.postValue(false)
        if (ThreadUtils.isMainThread()) progressVisibleData.value = true else progressVisibleData.postValue(true)

        job?.cancel()
        job = launch {
            cancelTripPenaltyInteractor.confirmCancel(button.id, button.code)
            // The outcome comes from the clicked button's hasError flag, not from the call: a
            // button flagged with an error yields Failure even when confirmCancel returns
            // normally.
            val result = if (button.hasError.isTrue()) CancelTripResult.Failure else CancelTripResult.Success
            if (ThreadUtils.isMainThread()) resultData.value = result else resultData.postValue(result)
        }
    }

    /**
     * Sets the result back to null with the same thread rule, for use once the screen has acted on
     * a Success or Failure.
     */
    fun clearResult() {
        if (ThreadUtils.isMainThread()) resultData.value = null else resultData.postValue(null)
    }

    /**
     * A null intent and a missing extra both end in Failure; loading is switched off only when the
     * info was found and shown.
     */
    fun loadFromIntent(intent: Intent?) {
        val penaltyInfo = intent?.getParcelableExtra<CancelTripPenaltyInfo>("extraPenaltyInfo")
        if (penaltyInfo != null) {
            showPenaltyInfo(penaltyInfo)
            if (ThreadUtils.isMainThread()) loadingData.value = false else loadingData.postValue(false)
        } else {
            if (ThreadUtils.isMainThread()) resultData.value = CancelTripResult.Failure else resultData.postValue(CancelTripResult.Failure)
        }
    }
}
