package com.priravik.priravik.feature.login

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.AuthRepository
import app.interactor.CountryInteractor
import app.login.LoginToCodeDataset
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.User
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

/**
 * The phone step of the login: the country, the phone number and an optional promo code; on
 * submit it asks the server to send a code and hands the answer to the code step (loginData).
 * Starts from the step's arguments (LoginPhoneFragment.newInstance).
 */
class LoginViewModel2(
    arguments: Bundle,
    private val authInteractor: AuthRepository,
    private val countryInteractor: CountryInteractor
) : CoroutineViewModel() {

    private val user: User? = arguments.getParcelable("extraUser")
    private val phone: String? = arguments.getString("extraPhone")
    private val sendCodeTypes: List<SendCodeType>? = arguments.getParcelableArrayList("extraSendCodeTypes")
    private val needShowPromo: Boolean = arguments.getBoolean("extraNeedShowPromo", false)
    private val promoCode: String? = arguments.getString("extraPromoCode")
    private val lastFirebaseError: Exception? = arguments.getSerializable("extraLastFirebaseError") as? Exception
    private val formatter = PhoneFormatter()

    private val countryData = MutableLiveData<CountryInfo?>(arguments.getParcelable("extraCountry"))
    val country: LiveData<CountryInfo?> = countryData

    private val progressData = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = progressData

    private val phoneWithFormatterData = MutableLiveData<Pair<String?, PhoneFormatter?>>()
    val phoneWithFormatter: LiveData<Pair<String?, PhoneFormatter?>> = phoneWithFormatterData

    private val promoStateData = MutableLiveData<Pair<String?, Boolean>>()
    val promoState: LiveData<Pair<String?, Boolean>> = promoStateData

    private val phoneHintRequestData = SingleLiveEvent<Unit>()
    val phoneHintRequest: LiveData<Unit> = phoneHintRequestData

    private val phoneFocusData = MutableLiveData<Boolean>()
    val phoneFocus: LiveData<Boolean> = phoneFocusData

    private val nextEnabledData = MutableLiveData<Boolean>()
    val nextEnabled: LiveData<Boolean> = nextEnabledData

    /** True while the code is being requested: the inputs are locked. */
    private val promoVisibleData = MutableLiveData<Boolean>()
    val promoVisible: LiveData<Boolean> = promoVisibleData

    private val phoneErrorData = MutableLiveData<String?>()
    val phoneError: LiveData<String?> = phoneErrorData

    private val promoErrorData = SingleLiveEvent<String>()
    val promoError: LiveData<String> = promoErrorData

    private val loginDataData = SingleLiveEvent<LoginToCodeDataset>()
    val loginData: LiveData<LoginToCodeDataset> = loginDataData

    /**
     * Without a country from the arguments, the user's country (by the account's city) is chosen,
     * else the first the server lists. Then the stored number and promo code are shown; an empty
     * number asks for the phone-number hint.
     */
    suspend fun loadCountries(context: Context) {
        progressData.value = true
        if (countryData.value == null) {
            val countries = countryInteractor.getCountriesInfo()
            val userCountry = countryInteractor.getUserCountry(false)
            countryData.value = countries?.firstOrNull { it.code == userCountry?.code } ?: countries?.firstOrNull()
        }
        phoneWithFormatterData.value = phone to formatter
        promoStateData.value = promoCode to (needShowPromo || !promoCode.isNullOrEmpty())
        if (phone.isNullOrEmpty()) phoneHintRequestData.value = Unit
        phoneFocusData.value = true
        progressData.value = false
    }

    /** Next is offered once the number is complete. */
    fun checkPhone(context: Context, phone: String?) {
        phoneErrorData.value = null
        nextEnabledData.value = formatter.match(phone) == PhoneFormatter.Match.Matches
    }

    /**
     * Asks for a code by the first send type the server offers; a refused number is shown at the
     * phone field, a failed request as a program error.
     */
    fun submitPhone(context: Context, interPhone: String, promoCode: String?) {
        promoVisibleData.value = true
        launch {
            val digits = interPhone.filter { it.isDigit() }
            val account = (user ?: authInteractor.getCurrentUser()).also { it.phone = digits }
            val types = sendCodeTypes ?: authInteractor.getSendCodeTypes(account)?.types
            val type = types?.firstOrNull { it.isEnabled != false }
            val response = authInteractor.requestCode(account, digits, type?.codeType(), true, false, lastFirebaseError)
            promoVisibleData.postValue(false)
            when {
                response == null -> promoErrorData.postValue(context.getString(R.string.ProgramErrorMsg))
                // "-1": the server refuses the number; "-2" and blocked answers go to the code step, which shows them.
                response.status == "-1" ->
                    phoneErrorData.postValue(response.message)
                else -> loginDataData.postValue(
                    LoginToCodeDataset(
                        account, countryData.value, digits, promoCode?.takeIf { it.isNotBlank() },
                        types?.firstOrNull { it.codeType() == response.codeType() } ?: type, types, lastFirebaseError, response
                    )
                )
            }
        }
    }
}
