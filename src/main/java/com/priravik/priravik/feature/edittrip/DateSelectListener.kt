/*
 * Relays the time picker's callbacks to the edit-trip activity: a chosen time goes to
 * selectDateCoroutine, and a cancel is ignored.
 */
package com.priravik.priravik.feature.edittrip

import app.dialog.TimeWheelDialog
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

class DateSelectListener(private val activity: EditTripActivity) : TimeWheelDialog.TimeSelectionListener {

    /**
     * Cancelling leaves the trip's date as it was.
     */
    override fun onCancelled() {

    }

    override fun onTimeSelected(start: Calendar, requestDate: Date?) {
        // Launched on the activity so the suspending date update runs from this plain callback.
        activity.launch {
            selectDateCoroutine(activity, start, requestDate)
        }
    }
}
