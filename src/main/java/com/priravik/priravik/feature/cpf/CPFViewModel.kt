/*
 * Backs a CPF entry screen. init loads the profile, using the cached copy first and a fresh load
 * only when none is cached, then publishes the name, the CPF and whether a non-blank CPF exists.
 * confirmCpf sends the CPF and birth date for verification, sets isLoading true before the call
 * and false after it, and emits the outcome through confirmResult.
 */
package com.priravik.priravik.feature.cpf

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import ui.controls.SingleLiveEvent
import app.extensions.orFalse
import app.interactor.ProfileSource
import kotlinx.coroutines.launch

class CPFViewModel(
    private val profileInteractor: ProfileSource
) : CoroutineViewModel() {

    private val mutableLoading = SingleLiveEvent<Boolean>()
    val isLoading: LiveData<Boolean> = mutableLoading

    private val mutableConfirmResult = SingleLiveEvent<Pair<Boolean, String?>>()
    val confirmResult: LiveData<Pair<Boolean, String?>> = mutableConfirmResult

    private val mutableName = MutableLiveData<String?>()
    val name: LiveData<String?> = mutableName

    private val mutableCpfFilled = MutableLiveData<Boolean>()
    val isCpfFilled: LiveData<Boolean> = mutableCpfFilled

    private val mutableCpf = MutableLiveData<String?>()
    val cpf: LiveData<String?> = mutableCpf

    fun confirmCpf(cpf: String, dateBirth: String) {
        mutableLoading.value = true

        launch {
            val result = profileInteractor.verifyIdentity(cpf, dateBirth)
            // A null result becomes Pair(null.orFalse(), null), so the pair still reaches
            // observers.
            mutableConfirmResult.value = Pair(result?.success.orFalse(), result?.message)

            mutableLoading.value = false
        }
    }

    fun init(context: Context) {
        launch {
            val profile = profileInteractor.getCachedProfile() ?: profileInteractor.loadProfile()
            mutableName.value = profile?.name
            mutableCpf.value = profile?.cpf

            // Null, empty or whitespace-only CPF all count as not filled.
            mutableCpfFilled.value = !profile?.cpf.isNullOrBlank()
        }
    }
}
