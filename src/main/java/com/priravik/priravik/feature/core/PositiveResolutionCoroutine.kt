/*
 * Handles a positive answer to a location prompt: starts the resolution dialog when the account
 * info carries a resolvable exception, and otherwise opens location settings.
 */
package com.priravik.priravik.feature.core

import com.google.android.gms.common.api.ResolvableApiException
import v8.AccountInfo

private fun BaseActivity.positiveResolution(accountInfo: AccountInfo?) {
    if (accountInfo == null) {
        openLocationSettings()
    } else if (accountInfo.exception is ResolvableApiException){
        // If starting the resolution throws, it falls back to location settings.
        runCatching {
            (accountInfo.exception as? ResolvableApiException)?.startResolutionForResult(
                this,
                BaseActivity.locationRequestEnableGps
            )
        }.onFailure {
            it.printStackTrace()
            openLocationSettings()
        }
    } else {
        openLocationSettings()
    }
}
