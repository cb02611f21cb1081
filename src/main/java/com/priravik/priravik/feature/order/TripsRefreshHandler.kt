/*
 * Asks the view model to update additional options; nothing else happens.
 */
package com.priravik.priravik.feature.order

private suspend fun tripsRefreshHandler(fragment: OrderPanelFragment) {
    fragment.viewModel.updateAdditionalOptions()
}
