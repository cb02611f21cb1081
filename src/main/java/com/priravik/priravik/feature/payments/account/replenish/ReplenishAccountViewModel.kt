/*
 * Fetches replenishment info and submits account top-ups, exposing each result as LiveData. Both
 * operations share one loading flag. Each sets the flag true synchronously on the caller's thread
 * and posts false when its coroutine finishes, and logException also posts false.
 */
package com.priravik.priravik.feature.payments.account.replenish

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.ReplenishmentInfo
import ui.controls.SingleLiveEvent
import utils.ThreadUtils
import kotlinx.coroutines.launch
import app.model.EmptyResponse
import app.interactor.PaymentRepository

class ReplenishAccountViewModel(private var paymentsInteractor: PaymentRepository) :
    CoroutineViewModel() {

    private val replenishmentInfoData = MutableLiveData<ReplenishmentInfo>()
    val replenishmentInfo: LiveData<ReplenishmentInfo> = replenishmentInfoData

    private val responseEvent = SingleLiveEvent<EmptyResponse>()
    val response: LiveData<EmptyResponse> = responseEvent

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    override fun logException(throwable: Throwable) {
        super.logException(throwable)
        loadingData.postValue(false)
    }

    /**
     * sum is passed through unchanged as a String. The session token is read inside the coroutine,
     * just before topUpAccount is called, not when this method is called.
     */
    fun acquiringAddPay(sum: String) {
        loadingData.value = true
        launch {
            val sessionToken = ThreadUtils.getSessionToken()
            responseEvent.postValue(paymentsInteractor.topUpAccount(sum, sessionToken))
            loadingData.postValue(false)
        }
    }

    fun init() {
        loadingData.value = true
        launch {
            replenishmentInfoData.postValue(paymentsInteractor.getReplenishmentInfo())
            loadingData.postValue(false)
        }
    }
}
