package com.priravik.priravik.feature.kaspro

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.extensions.BooleanUtils.isTrue
import app.interactor.AuthRepository
import app.interactor.PhoneScreenProvider
import com.priravik.base.R
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.core.CoroutineViewModel
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

/**
 * The first step of creating a wallet: the rider's phone, name and surname. Registering asks the
 * server to send the code; the confirm step then creates the wallet with the same name and
 * surname (result: phone, name, surname).
 */
class CreateKasproPersonalInfoViewModel(
    private val serverApi: PriravikApi,
    private val authInteractor: AuthRepository,
    private val phoneInteractor: PhoneScreenProvider
) : CoroutineViewModel() {

    /** The formatted phone (shown in the phone field). */
    private val _patronymicText = MutableLiveData<String?>()
    val patronymicText: LiveData<String?> = _patronymicText

    private val _nameText = MutableLiveData<String?>()
    val nameText: LiveData<String?> = _nameText

    private val _surnameText = MutableLiveData<String?>()
    val surnameText: LiveData<String?> = _surnameText

    private val _nameError = MutableLiveData<Boolean>()
    val nameError: LiveData<Boolean> = _nameError

    private val _surnameError = MutableLiveData<Boolean>()
    val surnameError: LiveData<Boolean> = _surnameError

    /** The consent text next to the privacy switch. */
    private val _description = MutableLiveData<CharSequence?>()
    val description: LiveData<CharSequence?> = _description

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = _progress

    /** True while registering: the form is locked. */
    private val _formEnabled = MutableLiveData<Boolean>()
    val formEnabled: LiveData<Boolean> = _formEnabled

    private val _result = SingleLiveEvent<Triple<String, String, String>>()
    val result: LiveData<Triple<String, String, String>> = _result

    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /** Fills the form from the session: the phone and the names the rider gave. */
    fun start(context: Context) {
        val session = authInteractor.getCountries()
        _patronymicText.value = phoneInteractor.getPhoneScreen().format(authInteractor.getCurrentUser().phone.orEmpty())
        _nameText.value = session?.name
        _surnameText.value = session?.surname
        _description.value = context.getString(R.string.KasproPrivacyConsent)
        _progress.value = false
        _formEnabled.value = false
    }

    /** The name is required, the surname too unless the rider has none. */
    fun register(context: Context, name: String, surname: String, noSurname: Boolean) {
        _nameError.value = name.isBlank()
        _surnameError.value = !noSurname && surname.isBlank()
        if (name.isBlank() || (!noSurname && surname.isBlank())) return
        val sentSurname = if (noSurname) "" else surname.trim()
        _progress.value = true
        _formEnabled.value = true
        launch {
            val response = runCatching { serverApi.createKasproAccount(name.trim(), sentSurname) }.getOrNull()
            _progress.value = false
            _formEnabled.value = false
            if (isTrue(response?.success)) {
                _result.value = Triple(authInteractor.getCurrentUser().phone.orEmpty(), name.trim(), sentSurname)
            } else {
                _errorMessage.value = response?.message ?: context.getString(R.string.ProgramErrorMsg)
            }
        }
    }
}
