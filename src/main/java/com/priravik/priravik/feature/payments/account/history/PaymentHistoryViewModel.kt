/*
 * Loads the account movements of one payment method and exposes them as LiveData, together with a
 * loading flag. init reads the method from the Bundle key "payment_method", and saveState writes
 * it back under the same key, so the method survives a state restore. logException also clears the
 * loading flag, so an error reported through it does not leave loading stuck at true.
 */
package com.priravik.priravik.feature.payments.account.history

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.AccountMovement
import com.priravik.priravik.struct.PaymentMethod
import kotlinx.coroutines.launch
import app.interactor.PaymentRepository

class PaymentHistoryViewModel(private val paymentsInteractor: PaymentRepository) : CoroutineViewModel() {

    private var paymentMethod: PaymentMethod? = null

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    private val movementsData = MutableLiveData<List<AccountMovement>>()
    val accountMovements: LiveData<List<AccountMovement>> = movementsData

    override fun logException(throwable: Throwable) {
        super.logException(throwable)
        loadingData.postValue(false)
    }

    fun init(arguments: Bundle?) {
        paymentMethod = arguments?.getParcelable("payment_method")

        loadingData.value = true
        launch {
            // With no method or no id, nothing is posted to accountMovements, but loading still
            // drops to false below.
            paymentMethod?.id?.let { methodId ->
                movementsData.postValue(paymentsInteractor.getAccountMovements(methodId))
            }
            loadingData.postValue(false)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putParcelable("payment_method", paymentMethod)
    }
}
