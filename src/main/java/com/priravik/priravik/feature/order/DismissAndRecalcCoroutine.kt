/*
 * Closes the options dialog, then asks the fragment's view model to recheck the order with the
 * fragment's context.
 */
package com.priravik.priravik.feature.order

import app.dialog.OptionsDialog

internal class DismissAndRecalcCoroutine(
    private val dialog: OptionsDialog,
    private val fragment: OrderPanelFragment
) {

    suspend operator fun invoke() {
        dialog.dismiss()
        fragment.viewModel.checkOrder(fragment.requireContext())
    }
}
