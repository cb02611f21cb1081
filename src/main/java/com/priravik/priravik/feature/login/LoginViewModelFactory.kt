package com.priravik.priravik.feature.login

import android.os.Bundle
import app.interactor.AuthRepository
import app.interactor.CountryInteractor

/** Builds the phone step's view model from the step's arguments. */
class LoginViewModelFactory(
    private val authInteractor: AuthRepository,
    private val countryInteractor: CountryInteractor
) {
    fun create(arguments: Bundle): LoginViewModel2 = LoginViewModel2(arguments, authInteractor, countryInteractor)
}
