/*
 * Saves the dialog's options to the view model and closes the dialog. The order recheck then runs
 * after the options are stored.
 */
package com.priravik.priravik.feature.order

import app.dialog.OptionsDialog

internal class PositiveOptionCoroutine(
    private val fragment: OrderPanelFragment,
    private val dialog: OptionsDialog
) {

    suspend operator fun invoke() {
        fragment.viewModel.saveOptions(dialog.options)
        dialog.dismiss()
        fragment.viewModel.checkOrder(fragment.requireContext())
    }
}
