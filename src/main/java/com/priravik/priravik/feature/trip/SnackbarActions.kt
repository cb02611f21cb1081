/*
 * Acts once a result snackbar is dismissed. On success with showEmailLink set, it shows an action
 * snackbar whose button opens the profile screen. On failure, it shows the response's error
 * message.
 */
package com.priravik.priravik.feature.trip

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.profile.ProfileActivity
import com.priravik.priravik.struct.SuccessDoubleMessageResponse

class SnackbarActions(
    private val response: SuccessDoubleMessageResponse,
    private val showEmailLink: Boolean,
    private val activity: TripActivity
) : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar, event: Int) {
        super.onDismissed(snackbar, event)
        if (response.success) {
            if (showEmailLink) {
                activity.showActionSnackbar(
                    activity.getString(R.string.email_can_save),
                    activity.getString(R.string.open_update_link)
                ) { v -> openProfile(activity, v) }
            }
        } else {
            // A null or empty error message shows nothing.
            if (!TextUtils.isEmpty(response.getErrorMessage())) {
                activity.showMessage(response.getErrorMessage())
            }
        }
    }

    private fun openProfile(activity: TripActivity, v: View) {
        // The trip screen finishes only when handleIntent2 returns true for the profile intent.
        if (activity.handleIntent2(Intent(activity, ProfileActivity::class.java))) {
            activity.finish()
        }
    }
}
