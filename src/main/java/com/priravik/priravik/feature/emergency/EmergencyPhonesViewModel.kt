/*
 * Loads an emergency-phone screen from the interactor on the IO dispatcher as soon as the view
 * model is built, and republishes it through LiveData with a loading flag set around each fetch.
 * Add, edit and delete requests each run in a coroutine. Each response goes through one shared
 * handler, which refetches the screen on success and then posts a success flag with a message.
 * Deletion acts on the phone stored by selectPhone, so selectPhone must be called before
 * confirmDelete.
 */
package com.priravik.priravik.feature.emergency

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.EmergencyPhone
import com.priravik.priravik.struct.EmergencyScreen
import com.priravik.priravik.struct.SuccessMessageResponse
import app.interactor.EmergencyPhonesInteractor
import app.interactor.PhoneScreenProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

class EmergencyPhonesViewModel(private val emergencyPhonesInteractor: EmergencyPhonesInteractor,
                               private val phoneInteractor: PhoneScreenProvider) : CoroutineViewModel() {

    private val loading = SingleLiveEvent<Boolean>()
    val loadingLiveData: LiveData<Boolean> = loading

    private val screen = MutableLiveData<EmergencyScreen>()
    val screenLiveData: LiveData<EmergencyScreen> = screen

    private val actionResult = MutableLiveData<Pair<Boolean, String>>()
    val actionResultLiveData: LiveData<Pair<Boolean, String>> = actionResult

    private val deleteEvent = MutableLiveData<Unit>()
    val deleteEventLiveData: LiveData<Unit> = deleteEvent

    private val editPhone = MutableLiveData<EmergencyPhone>()
    val editPhoneLiveData: LiveData<EmergencyPhone> = editPhone

    /**
     * Set by selectPhone, then read and cleared by confirmDelete or clearSelectedPhone; when it is
     * null, confirmDelete passes null to the interactor.
     */
    private var selectedPhone: EmergencyPhone? = null

    init {
        launch(Dispatchers.IO) {
            updateData()
        }
    }

    /**
     * On success, updateData clears the loading flag after refetching; on failure it is cleared
     * here, so the flag ends false either way. The result is posted only after any refresh, and a
     * null message becomes an empty string.
     */
    private suspend fun handleActionResult(response: SuccessMessageResponse) {
        if (response.success) {
            updateData()
        } else {
            loading.postValue(false)
        }

        actionResult.postValue(response.success to response.message.orEmpty())
    }

    /**
     * When the interactor returns null, deleteEvent is posted instead of a new screen, and the
     * previous screen value stays in place.
     */
    private suspend fun updateData() {
        loading.postValue(true)
        val emergencyScreen = emergencyPhonesInteractor.getEmergencyScreen()
        if (emergencyScreen != null) {
            screen.postValue(emergencyScreen)
            loading.postValue(false)
        } else {
            // The screen could not be loaded
            loading.postValue(false)
            deleteEvent.postValue(Unit)
        }
    }

    fun add(name: String, phone: String) {
        launch(Dispatchers.IO) {
            val response = emergencyPhonesInteractor.add(name, phone)
            handleActionResult(response)
        }
    }

    fun clearSelectedPhone() {
        selectedPhone = null
    }

    fun confirmDelete() {
        // Set with value rather than postValue, so this call has to run on the main thread.
        loading.value = true
        launch(Dispatchers.IO) {
            // Passes a copy of the selected phone and clears the selection before the response is
            // handled.
            val response = emergencyPhonesInteractor.delete(selectedPhone?.copy())
            selectedPhone = null
            handleActionResult(response)
        }
    }

    fun edit(emergencyPhone: EmergencyPhone) {
        launch(Dispatchers.IO) {
            val response = emergencyPhonesInteractor.edit(emergencyPhone)
            handleActionResult(response)
        }
    }

    fun getPhonesScreen(): PhoneFormatter {
        return phoneInteractor.getPhoneScreen()
    }

    fun selectPhone(emergencyPhone: EmergencyPhone) {
        selectedPhone = emergencyPhone
        // Also set with value, so selectPhone must be called on the main thread.
        editPhone.value = emergencyPhone
    }

}
