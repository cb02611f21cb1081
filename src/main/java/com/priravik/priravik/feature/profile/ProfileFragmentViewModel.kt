/*
 * Drives a profile-editing screen. initFromArguments reads the fragment arguments and publishes
 * the required-field list. It then fills the LiveData fields either from the auth result held by
 * authInteractor or from the cached or freshly loaded ProfileResponse. Each on...Changed handler
 * writes the new value into profileInteractor, then either republishes the stored value or submits
 * the whole profile through saveProfile, depending on canEditSurnameData. requiredFieldsData,
 * canEditSurnameData and dataLoaded are the state these paths share, so initFromArguments must run
 * before the handlers. Deletion is a two-step flow through requestDeleteProfile and
 * confirmDeleteProfile, and every LiveData write goes through postMain.
 */
package com.priravik.priravik.feature.profile

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.struct.LoginResponse as AuthResult
import cache.MemoryCache
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.struct.ProfileResponse
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.SuccessMessageResponse
import ui.controls.SingleLiveEvent
import app.extensions.orFalse
import app.interactor.AuthRepository
import app.interactor.PhoneScreenProvider
import app.interactor.ProfileSource
import kotlinx.coroutines.launch
import utils.ThreadUtils

/**
 * Обрабатывает логику изменения профиля юзера
 */
class ProfileFragmentViewModel constructor(
    private val authInteractor: AuthRepository,
    private val profileInteractor: ProfileSource,
    private val phoneInteractor: PhoneScreenProvider,
    private val memoryCache: MemoryCache
) : CoroutineViewModel() {

    /**
     * Posted once by initFromArguments. isFormValid, hasEmptyRequiredFields, onFormFieldsChanged
     * and saveProfile read it back to decide editability, strictness and validation.
     */
    private val requiredFieldsData = MutableLiveData<List<RequiredProfileField>?>()
    val requiredFields: LiveData<List<RequiredProfileField>?> = requiredFieldsData

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    /**
     * Set to true only in applyHelloData; nothing in this class reads it.
     */
    private val canEditNameData = MutableLiveData<Boolean>()
    val canEditName: LiveData<Boolean> = canEditNameData
    /**
     * Acts as the mode switch for the handlers and saveProfile. It becomes true only when
     * applyHelloData runs; otherwise it stays unset, which orFalse reads as false.
     */
    private val canEditSurnameData = MutableLiveData<Boolean>()
    val canEditSurname: LiveData<Boolean> = canEditSurnameData

    /**
     * True when the arguments asked for hello data; saveProfile then skips reloading the profile
     * after a submit.
     */
    private var dataLoaded = false

    /**
     * Filled only on the profile path, from the current user's phone and the phone screen returned
     * by phoneInteractor.
     */
    private val phoneAndCountryData = MutableLiveData<Pair<String?, PhoneFormatter?>>()
    val phoneAndCountry: LiveData<Pair<String?, PhoneFormatter?>> = phoneAndCountryData

    private val birthData = MutableLiveData<String?>()
    val birth: LiveData<String?> = birthData

    private val formFieldsData = MutableLiveData<Triple<FormField, FormField, FormField>>()
    val formFields: LiveData<Triple<FormField, FormField, FormField>> = formFieldsData

    private val genderData = MutableLiveData<Pair<String?, String?>>()
    val gender: LiveData<Pair<String?, String?>> = genderData

    /**
     * The second element is the identityCardConfirmed login flag, which is false when the flags
     * are missing.
     */
    private val identityCardData = MutableLiveData<Pair<String?, Boolean>>()
    val identityCard: LiveData<Pair<String?, Boolean>> = identityCardData

    /**
     * The second element is emailFlag == 1 on the profile path and null on the hello path.
     */
    private val emailData = MutableLiveData<Pair<String?, Boolean?>>()
    val email: LiveData<Pair<String?, Boolean?>> = emailData

    private val confirmedData = MutableLiveData<Boolean>()
    val confirmed: LiveData<Boolean> = confirmedData

    /**
     * Copied from ProfileResponse.flag as it is, null included.
     */
    private val flagData = MutableLiveData<Boolean?>()
    val flag: LiveData<Boolean?> = flagData

    /**
     * Single-shot events, so a message is not replayed to an observer that subscribes again.
     */
    private val errorMessageEvent = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> = errorMessageEvent

    private val successMessageEvent = SingleLiveEvent<String>()
    val successMessage: LiveData<String> = successMessageEvent

    private val focusFieldData = MutableLiveData<RequiredProfileField.Type>()
    val focusField: LiveData<RequiredProfileField.Type> = focusFieldData

    private val saveResultData = MutableLiveData<SuccessMessageResponse?>()
    val saveResult: LiveData<SuccessMessageResponse?> = saveResultData

    /**
     * Carries EmptyFieldsException, DeleteProfileException, or null after a failed submit, so
     * observers must handle null.
     */
    private val exceptionEvent = SingleLiveEvent<Exception?>()
    val exception: LiveData<Exception?> = exceptionEvent

    /**
     * Posted when the arguments carry no required fields, before any data is loaded.
     */
    private val finishEvent = SingleLiveEvent<Unit>()
    val finish: LiveData<Unit> = finishEvent

    /**
     * First step of deletion, in which the outcome decides which event fires. When both the error
     * and the message are blank, only the loading flag changes.
     */
    fun requestDeleteProfile() {
        loadingData.postMain(true)
        launch {
            // Passes an empty string; confirmDeleteProfile makes the same call with the code the
            // user entered.
            val deleteResult = profileInteractor.confirmPhone("")

            loadingData.postMain(false)

            // A non-blank error message takes priority. Otherwise a non-blank message is delivered
            // through the exception event, wrapped in DeleteProfileException, rather than as a
            // plain error.
            val errorMessage = deleteResult.error?.message.orEmpty()
            if (errorMessage.isNotBlank()) {
                errorMessageEvent.postMain(errorMessage)
            } else if (!deleteResult.message.isNullOrBlank()) {
                exceptionEvent.postMain(DeleteProfileException(deleteResult.message.orEmpty()))
            }
        }
    }

    fun confirmDeleteProfile(confirmCode: String) {
        loadingData.postMain(true)
        launch {
            val confirmResult = profileInteractor.confirmPhone(confirmCode)
            loadingData.postMain(false)
            // On success the message, or an empty string, goes to successMessage. A failure with a
            // blank message posts nothing beyond turning loading off.
            if (confirmResult.success) {
                successMessageEvent.postMain(confirmResult.message.orEmpty())
            } else if (!confirmResult.message.isNullOrBlank()) {
                exceptionEvent.postMain(DeleteProfileException(confirmResult.message.orEmpty()))
            }
        }
    }

    /**
     * The steps run in a fixed order: clear the profile copy, publish the required fields or
     * finish the screen, and only then load data. This way the handlers later see the new required
     * list.
     */
    fun initFromArguments(arguments: Bundle?) {
        profileInteractor.clearProfile()
        val requiredFields =
            arguments?.getParcelableArrayList<RequiredProfileField>("extraFields")
                ?.takeIf { it.isNotEmpty() }

        // A missing or empty "extraFields" list posts finish and returns. The right side of the
        // elvis is finishEvent.postMain(Unit).also { return }. Because postMain returns Unit, the
        // left side is null only when the list is null.
        requiredFields?.let { requiredFieldsData.postMain(it) } ?: finishEvent.postMain(Unit)
            .also { return }

        // setAuthData receives whatever getCountries holds, which may be null.
        if (arguments?.getBoolean("extraResetProfile").orFalse()) {
            profileInteractor.setAuthData(authInteractor.getCountries())
        }
        dataLoaded = arguments?.getBoolean("extraUseDataFromHello").orFalse()
        if (dataLoaded) {
            val countries = authInteractor.getCountries()
            // If an auth result is already held, the fields fill synchronously. Otherwise it is
            // loaded in a coroutine with the loading flag set around it, and a null response
            // leaves the fields untouched.
            if (countries != null) {
                applyHelloData(countries, requiredFields)
            } else {
                loadingData.postMain(true)
                launch {
                    val response = authInteractor.loadCountries()
                    applyHelloData(response, requiredFields)
                    loadingData.postMain(false)
                }
            }
        } else {
            val profileFromCache = profileInteractor.getCachedProfile()
            // A blocked cached profile is treated like a missing one and loaded again from the
            // source.
            if (profileFromCache == null || profileFromCache.isBlocked == true) {
                loadingData.postMain(true)
                launch {
                    val profile = profileInteractor.loadProfile()
                    applyProfileResponse(profile, requiredFields)
                    // Focus is requested after the fields are posted, so the focused field already
                    // has its value.
                    focusFieldFromUri(arguments?.getParcelable("extraUri"))
                    loadingData.postMain(false)
                }
            } else {
                applyProfileResponse(profileFromCache, requiredFields)
                focusFieldFromUri(arguments?.getParcelable("extraUri"))
                loadingData.postMain(false)
            }
        }
    }

    fun onBirthChanged(birth: String) {
        profileInteractor.setBirth(birth)
        // In hello mode the value read back from the interactor is republished. Otherwise this
        // single change is submitted right away via saveProfile.
        if (canEditSurnameData.value.orFalse()) {
            birthData.postMain(profileInteractor.getCachedProfile(true)?.birth)
        } else {
            saveProfile()
        }
    }

    fun onEmailFlagChanged(flag: Boolean) {
        profileInteractor.setNotificationsEnabled(flag)
        if (canEditSurnameData.value.orFalse()) {
            val startTime = profileInteractor.getCachedProfile(true)
            // emailFlag is stored as a number and only 1 counts as enabled, so null or 0 gives
            // false.
            emailData.postMain(
                Pair(
                    startTime?.email,
                    startTime?.emailFlag == 1
                )
            )
        } else {
            saveProfile()
        }
    }

    fun onEmailChanged(email: String) {
        profileInteractor.setEmail(email)
        if (canEditSurnameData.value.orFalse()) {
            val startTime = profileInteractor.getCachedProfile(true)
            emailData.postMain(
                Pair(
                    startTime?.email,
                    startTime?.emailFlag == 1
                )
            )
        } else {
            saveProfile()
        }
    }

    /**
     * Follows the same pattern as onBirthChanged, but the confirmed flag comes from the login
     * flags rather than the profile.
     */
    fun onIdentityChanged(identityCard: String) {
        profileInteractor.setIdentityCard(identityCard)
        if (canEditSurnameData.value.orFalse()) {
            val startTime = profileInteractor.getCachedProfile(true)
            identityCardData.postMain(
                Pair(
                    startTime?.identityCard,
                    authInteractor.getLoginFlags()?.identityCardConfirmed.orFalse()
                )
            )
        } else {
            saveProfile()
        }
    }

    fun onFormFieldsChanged(name: String, surname: String, patronymic: String) {
        // The interactor receives surname first, unlike this method's own parameter order.
        profileInteractor.saveProfileFields(surname, name, patronymic)
        if (canEditSurnameData.value.orFalse()) {
            val startTime = profileInteractor.getCachedProfile(true)
            val requiredFields = requiredFieldsData.value
            // Surname and patronymic get true as the second FormField argument only when the field
            // is in the required list and its lock flag is not 1; missing flags count as unlocked.
            // They get true as the third argument only when the required entry's value is
            // "strict". Name always gets true, true. The same formula appears in applyHelloData
            // and applyProfileResponse, so all three must change together. Example: required
            // [SURNAME "strict"] with surnameLocked 1 gives surname (false, true) and patronymic
            // (false, false).
            formFieldsData.postMain(
                Triple(
                    FormField(
                        startTime?.surname ?: "",
                        requiredFields?.find { it.type == RequiredProfileField.Type.SURNAME } != null && authInteractor.getLoginFlags()?.surnameLocked != 1,
                        requiredFields?.find { it.type == RequiredProfileField.Type.SURNAME }?.value == "strict"
                    ),
                    FormField(startTime?.name ?: "", true, true),
                    FormField(
                        startTime?.patronymic ?: "",
                        requiredFields?.find { it.type == RequiredProfileField.Type.PATRONYMIC } != null && authInteractor.getLoginFlags()?.patronymicLocked != 1,
                        requiredFields?.find { it.type == RequiredProfileField.Type.PATRONYMIC }?.value == "strict"
                    )
                )
            )
        } else {
            saveProfile()
        }
    }

    fun onGenderChanged(gender: String) {
        profileInteractor.setGender(gender)
        if (canEditSurnameData.value.orFalse()) {
            val startTime = profileInteractor.getCachedProfile(true)
            genderData.postMain(
                Pair(
                    startTime?.gender,
                    startTime?.genderName
                )
            )
        } else {
            saveProfile()
        }
    }

    /**
     * Submits the profile held by the interactor. isFirstSave mirrors canEditSurnameData, and
     * required fields are checked before sending only in that mode.
     */
    fun saveProfile() {
        val isFirstSave = canEditSurnameData.value.orFalse()
        // A validation failure posts EmptyFieldsException and returns before loading is turned on.
        if (isFirstSave && hasEmptyRequiredFields()) {
            exceptionEvent.postMain(EmptyFieldsException())
            return
        }
        loadingData.postMain(true)
        launch {
            val profileInfo = profileInteractor.submitProfile(isFirstSave)

            // A null submit result is reported as a null exception event.
            if (profileInfo == null) {
                loadingData.postMain(false)
                exceptionEvent.postMain(null)
                return@launch
            }

            // Outside hello mode the profile is reloaded and reapplied before saveResult is
            // posted, so observers see the refreshed fields first.
            if (!dataLoaded) {
                val profile = profileInteractor.loadProfile()
                applyProfileResponse(profile, requiredFieldsData.value)
            }

            loadingData.postMain(false)
            saveResultData.postMain(profileInfo)
        }
    }

    /**
     * res starts from whether the name is non-empty. Each "strict" NAME, SURNAME or PATRONYMIC
     * entry replaces it with that field's own non-empty check, and the loop returns false at the
     * first false. With no required fields, the result is just the name check. Example: entries
     * [SURNAME "strict"] with name "Ann" and surname "" give false after the first entry.
     */
    fun isFormValid(): Boolean {
        val cachedProfile = profileInteractor.getCachedProfile(true)
        var res = cachedProfile?.name?.isNotEmpty() == true
        requiredFieldsData.value.orEmpty().forEach { requiredField ->
            when (requiredField.type) {
                RequiredProfileField.Type.NAME -> {
                    if (requiredField.value == "strict") {
                        res = cachedProfile?.name?.isNotEmpty() == true
                    }
                }
                RequiredProfileField.Type.SURNAME -> {
                    if (requiredField.value == "strict") {
                        res = cachedProfile?.surname?.isNotEmpty() == true
                    }
                }
                RequiredProfileField.Type.PATRONYMIC -> {
                    if (requiredField.value == "strict") {
                        res = cachedProfile?.patronymic?.isNotEmpty() == true
                    }
                }
                else -> {
                }
            }
            if (res.not()) {
                return false
            }
        }
        return res
    }

    /**
     * Fills the form from the auth result and switches the view model into hello mode by setting
     * both edit flags to true. A null result returns before any post, so the mode stays off.
     */
    private fun applyHelloData(
        authResult: AuthResult?,
        requiredFields: List<RequiredProfileField>?
    ) {
        authResult ?: return
        canEditNameData.postMain(true)
        canEditSurnameData.postMain(true)
        formFieldsData.postMain(
            Triple(
                FormField(
                    authResult.surname.orEmpty(),
                    requiredFields?.find { it.type == RequiredProfileField.Type.SURNAME } != null && authInteractor.getLoginFlags()?.surnameLocked != 1,
                    requiredFields?.find { it.type == RequiredProfileField.Type.SURNAME }?.value == "strict"
                ),
                FormField(
                    authResult.name.orEmpty(),
                    true,
                    true
                ),
                FormField(
                    authResult.patronymic.orEmpty(),
                    requiredFields?.find { it.type == RequiredProfileField.Type.PATRONYMIC } != null && authInteractor.getLoginFlags()?.patronymicLocked != 1,
                    requiredFields?.find { it.type == RequiredProfileField.Type.PATRONYMIC }?.value == "strict"
                )
            )
        )
        // No identity card value is available on this path, only the confirmed flag.
        identityCardData.postMain(
            Pair(
                null,
                authInteractor.getLoginFlags()?.identityCardConfirmed.orFalse()
            )
        )
        birthData.postMain(authResult.birth)
        emailData.postMain(Pair(authResult.email, null))
    }

    /**
     * Publishes every profile field. Unlike applyHelloData, it also sets phone, gender, confirmed
     * and flag, and it leaves the edit flags untouched.
     */
    private fun applyProfileResponse(
        response: ProfileResponse?,
        requiredFields: List<RequiredProfileField>?
    ) {
        response ?: return
        phoneAndCountryData.postMain(
            Pair(
                authInteractor.getCurrentUser().phone,
                phoneInteractor.getPhoneScreen()
            )
        )
        formFieldsData.postMain(
            Triple(
                FormField(
                    response.surname.orEmpty(),
                    requiredFields?.find { it.type == RequiredProfileField.Type.SURNAME } != null && authInteractor.getLoginFlags()?.surnameLocked != 1,
                    requiredFields?.find { it.type == RequiredProfileField.Type.SURNAME }?.value == "strict"
                ),
                FormField(
                    response.name.orEmpty(),
                    true,
                    true
                ),
                FormField(
                    response.patronymic.orEmpty(),
                    requiredFields?.find { it.type == RequiredProfileField.Type.PATRONYMIC } != null && authInteractor.getLoginFlags()?.patronymicLocked != 1,
                    requiredFields?.find { it.type == RequiredProfileField.Type.PATRONYMIC }?.value == "strict"
                )
            )
        )
        identityCardData.postMain(
            Pair(
                response.identityCard,
                authInteractor.getLoginFlags()?.identityCardConfirmed.orFalse()
            )
        )
        birthData.postMain(response.birth)
        genderData.postMain(Pair(response.gender, response.genderName))
        emailData.postMain(
            Pair(
                response.email,
                response.emailFlag == 1
            )
        )
        confirmedData.postMain(response.confirmed.orFalse())
        flagData.postMain(response.flag)
    }

    /**
     * NAME, SURNAME and PATRONYMIC entries each delegate to the whole isFormValid check, while the
     * other types test their own value. GENDER counts as empty only when null; the text fields
     * count as empty when null or blank. Returns true if any entry is empty.
     */
    private fun hasEmptyRequiredFields(): Boolean {
        val cachedProfile = profileInteractor.getCachedProfile(true)
        val emptyFields = arrayListOf<RequiredProfileField>()

        requiredFields.value.orEmpty().forEach { requiredField ->
            var invalid = false
            when (requiredField.type) {
                RequiredProfileField.Type.NAME -> {
                    invalid = isFormValid().not()
                }
                RequiredProfileField.Type.SURNAME -> {
                    invalid = isFormValid().not()
                }
                RequiredProfileField.Type.PATRONYMIC -> {
                    invalid = isFormValid().not()
                }
                RequiredProfileField.Type.EMAIL -> {
                    invalid = cachedProfile?.email.isNullOrBlank()
                }
                RequiredProfileField.Type.GENDER -> {
                    invalid = cachedProfile?.gender == null
                }
                RequiredProfileField.Type.BIRTH -> {
                    invalid = cachedProfile?.birth.isNullOrBlank()
                }
                RequiredProfileField.Type.IDENTITY_CARD -> {
                    invalid = cachedProfile?.identityCard.isNullOrBlank()
                }
                else -> {
                }
            }

            if (invalid) {
                emptyFields += requiredField
            }
        }

        return emptyFields.isNotEmpty()
    }

    /**
     * Query parameters name, bd and email equal to "1" request focus on name, birth and email,
     * checked in that order. When several are set, observers keep the last one posted, and off the
     * main thread postValue may deliver only that last one.
     */
    private fun focusFieldFromUri(uri: Uri?) {
        if (uri != null) {
            if ("1" == uri.getQueryParameter("name")) {
                focusFieldData.postMain(RequiredProfileField.Type.NAME)
            }
            if ("1" == uri.getQueryParameter("bd")) {
                focusFieldData.postMain(RequiredProfileField.Type.BIRTH)
            }
            if ("1" == uri.getQueryParameter("email")) {
                focusFieldData.postMain(RequiredProfileField.Type.EMAIL)
            }
        }
    }
}

/**
 * Sets the value directly when called on the main thread, otherwise posts it.
 */
private inline fun <T> MutableLiveData<T>.postMain(value: T) {
    // On the main thread the value is set at once. Elsewhere postValue applies it later on the
    // main thread, so a .value read right after, such as canEditSurnameData.value, can still see
    // the old value.
    if (ThreadUtils.isMainThread()) {
        this.value = value
    } else {
        postValue(value)
    }
}
