/*
 * Shows the view model's time picker dialog with a DateSelectListener unless the footer's time
 * button is disabled.
 */
package com.priravik.priravik.feature.edittrip

internal suspend fun dateDialogCoroutine(activity: EditTripActivity) {
    // A disabled button stops here, and no dialog is created.
    if (!activity.binding.footerPanel.timeButton.isEnabled) return

    val dialogListener = DateSelectListener(activity)
    activity.viewModel.getTimePickerDialog(dialogListener).let {
        it.show(activity.supportFragmentManager, "fragment_dialog")
    }
}
