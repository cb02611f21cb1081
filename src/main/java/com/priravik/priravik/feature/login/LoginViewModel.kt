/*
 * Builds the state for the login phone screen from the launching intent, the navigator's stored
 * "LOGIN" screen data and the auth and identity repositories, and publishes it through state.
 * processIntent is meant to run first: it fills the private fields, closes the "LOGIN" screen
 * entry and emits the first ShowPhoneFragmentData. updateCountry later re-emits from those same
 * fields, and setPhone and setCode only change what that next emission carries. The remaining
 * properties read login flags, countries and cached identities straight from the repositories.
 */
package com.priravik.priravik.feature.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.User
import app.interactor.AuthRepository
import app.interactor.ScreenNavigator
import app.interactor.UploadedPersonalDataChecker
import app.login.ShowPhoneFragmentData
import app.data.UserIdentityRepository

class LoginViewModel(
    private val navigateInteractor: ScreenNavigator,
    private val authInteractor: AuthRepository,
    private val identityInteractor: UploadedPersonalDataChecker,
    private val identityRepository: UserIdentityRepository
) : CoroutineViewModel() {
    private var redirectToActivity = false
    private var user: User? = null
    private var phone: String? = null
    /**
     * Stays null when no "LOGIN" screen data exists, and that null goes into the first state.
     */
    private var promocodeAvailable: Boolean? = null
    private var code: String? = null
    private var disableBackButton = false

    private val stateData = MutableLiveData<ShowPhoneFragmentData>()
    val state: LiveData<ShowPhoneFragmentData> = stateData

    // Identity check is offered only when verification is enabled, data is not uploaded yet and the user is logged in
    suspend fun canCheckIdentity(context : Context): Boolean {
        val identities = identityRepository.getCachedIdentities()
        // A null identity cache, or one naming no documents, counts as verification disabled.
        if (identities?.items.isNullOrEmpty()) return false
        // Checks stop at the first failing condition, so isPersonalDataUploaded runs only when the
        // cache lists items and isLoggedIn only when nothing is uploaded.
        val uploaded = identityInteractor.isPersonalDataUploaded(context)
        if (uploaded) return false
        return authInteractor.isLoggedIn()
    }

    /**
     * False when getLoginFlags returns null.
     */
    val isLoginFlagSet: Boolean
        get() = authInteractor.getLoginFlags()?.loginPhoneSet() ?: false

    val isRedirectToActivity: Boolean
        get() = redirectToActivity

    suspend fun loadIdentityRequirements() : IdentityRequirements? {
        return authInteractor.loadIdentityRequirements(IdentityRequirements.IdentityPlace.LOGIN)
    }

    val routePoint: RoutePointResponse?
        get() = authInteractor.getCountries()?.routePoint

    fun processIntent(intent: Intent?) {
        // A null intent or missing extras gives an empty Bundle, so the redirect flag reads false
        // and phone and country read null.
        val extras = intent?.extras ?: Bundle()

        redirectToActivity = extras.getBoolean("extraRedirectToActivity", false)

        var userFromBundle: User? = null
        val screenData = navigateInteractor.getScreenData("LOGIN")
        if (screenData != null) {
            promocodeAvailable = screenData.getBoolean("promocode_available")
            disableBackButton = screenData.getBoolean("disable_back_button_extra")

            // Only a User instance is kept; a missing key or any other type leaves userFromBundle
            // null.
            val uEntity = screenData.get("user")
            userFromBundle = if (uEntity is User) uEntity else null
        }

        navigateInteractor.closeScreen("LOGIN")

        // Overwrites any value from setPhone, even with null.
        phone = extras.getString("extraPhone")

        // getQueryParameter throws on opaque URIs such as "mailto:" ones; runCatching turns that,
        // or a missing data URI, into a null code.
        code = runCatching { 
            intent?.data?.getQueryParameter("code")
        }.getOrNull()

        // A user held from an earlier call is kept when the screen data carries none.
        if (userFromBundle != null) {
            this.user = userFromBundle
        }


        stateData.value = ShowPhoneFragmentData(
            user, extras.getParcelable<CountryInfo>("extraCountry"), true,
            phone, promocodeAvailable, code, false
        )
    }

    val isBackButtonDisabled: Boolean
        get() = disableBackButton

    val isPromocodeFlagSet: Boolean
        get() = authInteractor.getLoginFlags()?.hasPromocodeField() ?: false

    fun updateCountry(country: CountryInfo?) {
        // A null country emits nothing and leaves the current state.
        if (country == null) return

        // Unlike the first state, this passes false as the third argument and null for promocode
        // availability.
        stateData.value = ShowPhoneFragmentData(user, country, false, phone, null, code, false)
    }

    /**
     * Emits nothing; the value shows up in the next updateCountry state.
     */
    fun setPhone(phone: String?) {
        this.phone = phone
    }

    fun setCode(code: String?) {
        this.code = code
    }
}
