package com.priravik.priravik.feature.profile.required

import android.os.Bundle
import app.interactor.ProfileSource

/** Builds the required-profile view model from the screen's arguments. */
class ViewModelFactory(private val profileInteractor: ProfileSource) {
    fun create(args: Bundle?): RequiredProfileViewModel = RequiredProfileViewModel(args, profileInteractor)
}
