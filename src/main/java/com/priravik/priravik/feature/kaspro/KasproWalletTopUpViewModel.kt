/*
 * Loads the top-up methods each time init is called, raising the loading flag before the request
 * and lowering it after the list is set. Inside the coroutine, value is assigned directly, so
 * CoroutineViewModel's dispatcher must be the main thread.
 */
package com.priravik.priravik.feature.kaspro

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.KasproTopUpMethod
import app.interactor.TopUpMethodsSource
import kotlinx.coroutines.launch

class KasproWalletTopUpViewModel(private val kasproInteractor: TopUpMethodsSource) : CoroutineViewModel() {

    private val loadingMutable = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingMutable

    private val methodsMutable = MutableLiveData<List<KasproTopUpMethod>>()
    val methods: LiveData<List<KasproTopUpMethod>> = methodsMutable

    fun init() {
        loadingMutable.postValue(true)

        launch {
            methodsMutable.value = kasproInteractor.getTopUpMethods()
            loadingMutable.value = false
        }
    }

}
