/*
 * Sends the text as a comment first, then asks the view model to create the order.
 */
package com.priravik.priravik.feature.order

private suspend fun orderErrorSaveHandler(fragment: OrderPanelFragment, text: String) {
    fragment.viewModel.apply {
        sendComment(text)
        createOrder(context = fragment.requireContext())
    }
}
