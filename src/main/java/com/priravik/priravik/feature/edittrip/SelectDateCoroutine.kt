/*
 * Passes the chosen start time and the optional requested date straight to the view model's
 * setDate.
 */
package com.priravik.priravik.feature.edittrip

import java.util.Calendar
import java.util.Date

internal suspend fun selectDateCoroutine(activity: EditTripActivity, timestamp: Calendar, requestDate: Date?) {
    activity.viewModel.setDate(timestamp, requestDate)
}
