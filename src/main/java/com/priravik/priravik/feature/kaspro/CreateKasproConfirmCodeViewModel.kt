/*
 * Drives a code-confirmation screen that finishes creating a Kaspro account. init stores the login
 * and password, shows a hint message and starts a 60-second resend countdown. resendCode and
 * checkCode both reuse those stored credentials, so init must run first. checkCode redeems the
 * typed code with useVoucher, then calls createKasproAccount again; on success it saves the
 * account and marks an onboarding step. The countdown timer is shared by init and resendCode and
 * is cancelled in onCleared.
 */
package com.priravik.priravik.feature.kaspro

import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.base.R
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.kaspro.KasproAccount
import com.priravik.tools.StringExtension
import ui.controls.SingleLiveEvent
import kotlinx.coroutines.launch
import app.data.KasproAccountStore
import app.model.ErrorData
import app.interactor.AuthRepository
import app.interactor.PhoneScreenProvider
import app.interactor.TypeRepository
import app.extensions.BooleanUtils.isTrue

class CreateKasproConfirmCodeViewModel(
    private val serverApi: PriravikApi,
    private val onboardingInteractor: TypeRepository,
    private val kasproRepository: KasproAccountStore,
    private val authInteractor: AuthRepository,
    private val phoneInteractor: PhoneScreenProvider
) : CoroutineViewModel() {

    /**
     * Set to false once init has built the hint and started the countdown; it is never set to true
     * in this class.
     */
    private val _initializing = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> = _initializing

    /**
     * Set to true when checkCode starts and back to false only when the voucher step fails; it
     * stays true once a result is posted.
     */
    private val _checkingCode = SingleLiveEvent<Boolean>()
    val inputEnabled: LiveData<Boolean> = _checkingCode

    /**
     * True while the countdown runs and false when it finishes.
     */
    private val _timerRunning = SingleLiveEvent<Boolean>()
    val resendVisible: LiveData<Boolean> = _timerRunning

    /**
     * Set to true when the countdown ends or a resend fails, and to false after a successful
     * resend.
     */
    private val _resendAvailable = SingleLiveEvent<Boolean>()
    val submitVisible: LiveData<Boolean> = _resendAvailable

    private val _message = MutableLiveData<CharSequence>()
    val hintText: LiveData<CharSequence> = _message

    private val _resendSeconds = MutableLiveData<Int>()
    val resendTimer: LiveData<Int> = _resendSeconds

    private val _result = SingleLiveEvent<Pair<Boolean, ErrorData?>>()
    val result: LiveData<Pair<Boolean, ErrorData?>> = _result

    private val _errorText = MutableLiveData<String?>()
    val error: LiveData<String?> = _errorText

    private var timer: CountDownTimer? = null

    /**
     * Held from init for both later account-creation calls.
     */
    private var login: String? = null
    private var password: String? = null

    // Counts down the one-minute wait before the code can be sent again
    private fun startResendTimer() {
        // Cancelling first keeps two countdowns from both writing the seconds value when the timer
        // restarts after a resend.
        timer?.cancel()
        _timerRunning.value = true
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds are found by integer division, so 59500 ms left shows as 59.
                _resendSeconds.value = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                _timerRunning.value = false
                _resendAvailable.value = true
            }
        }.also { it.start() }
    }

    fun init(
        context: Context?,
        login: String?,
        password: String?,
        response: SuccessMessageResponse?
    ) {
        this.login = login
        this.password = password
        launch {
            // The server message is used only when the response is marked successful and its
            // message is non-empty; otherwise a local string is built.
            val message = if (response != null && isTrue(response.success) && !response.message.isNullOrEmpty()) {
                response.message
            } else {
                // With a null context the format string is empty, so the hint becomes empty.
                val formatString = context?.getString(R.string.CodeSentToPhoneFmt) ?: ""
                val screen = phoneInteractor.getPhoneScreen()
                val user = authInteractor.getCurrentUser()
                // A missing phone number is passed to the phone formatter as an empty string.
                String.format(formatString, screen.format(user.phone ?: ""))
            }
            _message.value = StringExtension.fromHtml(message)
            startResendTimer()
            _initializing.value = false
        }
    }

    fun resendCode() {
        launch {
            val response = serverApi.createKasproAccount(login, password)
            if (isTrue(response?.success)) {
                _resendAvailable.value = false
                startResendTimer()
            } else {
                _resendAvailable.value = true
                // With no server message, a generic error text from the application context is
                // shown.
                _errorText.value = response?.message ?: PriravikApplication.context.getString(R.string.ProgramErrorMsg)
            }
        }
    }

    fun checkCode(context: Context?, code: String?) {
        launch {
            _checkingCode.value = true
            val response = serverApi.useVoucher(code)
            if (!isTrue(response?.success)) {
                _checkingCode.value = false
                // With no server message and a null context, the error value becomes null.
                _errorText.value = response?.message ?: context?.getString(R.string.ProgramErrorMsg)
                return@launch
            }
            // A null reply ends the flow as a failure without error data.
            val data: KasproAccount = serverApi.createKasproAccount(login, password) ?: run {
                _result.value = Pair(false, null)
                return@launch
            }
            if (isTrue(data.success)) {
                kasproRepository.saveAccount(data)
                // The step's error goes out as the second element, while the first still reports
                // success.
                val error = onboardingInteractor.markStep("WALLET_CONNECTED")
                _result.value = Pair(true, error)
            } else {
                _result.value = Pair(false, null)
            }
        }
    }

    override fun onCleared() {
        // Cancelling stops ticks from posting values after the ViewModel is cleared.
        timer?.cancel()
        timer = null
        super.onCleared()
    }
}
