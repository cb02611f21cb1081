/*
 * Returns the legal page URL from the stored auth result, or a bundled asset page.
 */
package com.priravik.priravik.feature.about

import com.priravik.priravik.feature.core.CoroutineViewModel
import app.interactor.AuthRepository

class AboutViewModel(
    private val authInteractor: AuthRepository,
) : CoroutineViewModel() {

    fun getLegalUrl(): String {
        val url = authInteractor.getAuthResult()?.legalUrl
        return url.takeIf { !it.isNullOrBlank() }
            ?: "file:///android_asset/copyright.html"
    }
}
