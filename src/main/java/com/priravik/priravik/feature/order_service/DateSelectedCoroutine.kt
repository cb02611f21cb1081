/*
 * Holds one picked calendar and date and, when invoked, passes both unchanged to the fragment's
 * view model.
 */
package com.priravik.priravik.feature.order_service

import java.util.Calendar
import java.util.Date

private class DateSelectedCoroutine(
    private val fragment: OrderServiceFragment,
    private val calendar: Calendar,
    private val date: Date
) {
    suspend operator fun invoke() {
        fragment.viewModel.setSelectedDate(calendar, date)
    }
}
