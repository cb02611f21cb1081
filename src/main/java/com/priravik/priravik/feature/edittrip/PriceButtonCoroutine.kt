/*
 * Sets the activity's result to OK, then asks the view model to save the changes.
 */
package com.priravik.priravik.feature.edittrip

import android.app.Activity

internal suspend fun priceButtonCoroutine(activity: EditTripActivity) {
    activity.setResult(Activity.RESULT_OK)
    activity.viewModel.saveChanges()
}
