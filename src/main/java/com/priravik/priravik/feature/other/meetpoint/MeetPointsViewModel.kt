/*
 * Holds the state of the meet-point screen. init copies the screen arguments and the login flag
 * into LiveData fields, then publishes meet-point hints for the chosen route point from a
 * coroutine. Hints come from the address interactor's cache first, and the interactor is asked to
 * load them only when the cache yields nothing. Observers of hints may therefore receive two
 * values: an empty list, then the fetched one. Every LiveData write uses setValue on the main
 * thread and postValue elsewhere. Profile contacts and phone formatter data are read on demand
 * from the injected sources.
 */
package com.priravik.priravik.feature.other.meetpoint

import address.AddressInteractor
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.RoutePointResponse
import app.extensions.toBoolean
import app.extensions.toBooleanObject
import app.interactor.AuthRepository
import app.interactor.PhoneScreenProvider
import app.interactor.ProfileSource
import kotlinx.coroutines.launch
import utils.ThreadUtils

class MeetPointsViewModel(
    private val authInteractor: AuthRepository,
    private val profileInteractor: ProfileSource,
    private val addressInteractor: AddressInteractor,
    private val phoneInteractor: PhoneScreenProvider
) : CoroutineViewModel() {
    private val _loggedIn = MutableLiveData<Boolean>()
    val loggedIn: LiveData<Boolean> = _loggedIn

    private val _extendedPanel = MutableLiveData<Boolean>()
    val extendedPanel: LiveData<Boolean> = _extendedPanel

    private val _point = MutableLiveData<RoutePointResponse?>()
    val point: LiveData<RoutePointResponse?> = _point

    private val _index = MutableLiveData<Int>()
    val index: LiveData<Int> = _index

    private val _hints = MutableLiveData<List<String>>()
    val hints: LiveData<List<String>> = _hints

    /**
     * Returns an empty list both when point is null and when the cache has nothing for its place,
     * city and address, so the caller treats both the same way, as a cache miss.
     */
    private suspend fun loadMeetPoints(point: RoutePointResponse?): List<String> {
        return point?.let {
            addressInteractor.getCachedMeetPoints(point.placeId, point.cityId, point.address) ?: emptyList()
        } ?: mutableListOf()
    }

    /**
     * Unlike the cached lookup, this passes the point's fields through even when point is null,
     * leaving the interactor to deal with null ids; a null answer becomes an empty list.
     */
    private suspend fun getMeetPoints(point: RoutePointResponse?): List<String> {
        return addressInteractor.loadMeetPoints(point?.placeId, point?.cityId, point?.address) ?: emptyList()
    }

    /**
     * Name prefers the cached profile's name, then its nickname, then an empty string; phone is
     * the current user's phone or an empty string, so neither half of the pair is null.
     */
    fun getProfileContacts(): Pair<String, String> {
        val profile = profileInteractor.getCachedProfile()
        val name =
            profile?.name ?: profileInteractor.getCachedProfile()?.nickname ?: ""
        val phone = authInteractor.getCurrentUser().phone ?: ""
        return Pair(name, phone)
    }

    fun getPhoneData(): PhoneFormatter = phoneInteractor.getPhoneScreen()

    fun init(arguments: Bundle?) {
        // When the bundle lacks the key, getBoolean yields true, so hints are requested unless the
        // caller passes false explicitly.
        val requestDefaultMeetHints =
            arguments?.getBoolean("extraRequestDefaultMeetHints", true).toBoolean()
        val extendedPanel = arguments?.getBoolean("extraExtendedPanel", false).toBooleanObject()
        // setValue may only be called on the main thread; postValue hands the write to the main
        // thread, so the new value appears later rather than immediately.
        if (ThreadUtils.isMainThread()) {
            _extendedPanel.setValue(extendedPanel)
        } else {
            _extendedPanel.postValue(extendedPanel)
        }

        val routePoint: RoutePointResponse? = arguments?.getParcelable("extraPoint")
        if (ThreadUtils.isMainThread()) {
            _point.setValue(routePoint)
        } else {
            _point.postValue(routePoint)
        }

        // A missing bundle or a missing key both give index 0.
        val i: Int = arguments?.getInt("extraIndexPoint") ?: 0
        if (ThreadUtils.isMainThread()) {
            _index.setValue(i)
        } else {
            _index.postValue(i)
        }

        val isLoggedIn = authInteractor.isLoggedIn()
        if (ThreadUtils.isMainThread()) {
            _loggedIn.setValue(isLoggedIn)
        } else {
            _loggedIn.postValue(isLoggedIn)
        }

        launch {
            if (!requestDefaultMeetHints) return@launch

            // The point is read back from the LiveData rather than taken from routePoint.
            val point = _point.value

            val loadedHints = loadMeetPoints(point)
            if (ThreadUtils.isMainThread()) {
                _hints.setValue(loadedHints)
            } else {
                _hints.postValue(loadedHints)
            }

            // A non-empty cached result ends the job; an empty one has already been published
            // above, so observers see the empty list before any fetched hints.
            if (loadedHints.isNotEmpty()) {
                return@launch
            }

            // No local hints for the point, request them from the interactor
            val fetchedMeetPoints = getMeetPoints(point)
            if (ThreadUtils.isMainThread()) {
                _hints.setValue(fetchedMeetPoints)
            } else {
                _hints.postValue(fetchedMeetPoints)
            }
        }
    }
}
