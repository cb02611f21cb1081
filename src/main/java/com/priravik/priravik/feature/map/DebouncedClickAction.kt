/*
 * Clears the current order only when the reset button is both visible and enabled; the clearing
 * runs in a coroutine launched from the fragment.
 */
package com.priravik.priravik.feature.map

import app.extensions.isVisible
import kotlinx.coroutines.launch

private class DebouncedClickAction(
    private val fragment: OrderMapFragment
) : () -> Unit {
    override fun invoke() {
        val resetButton = fragment.binding.resetButton

        if (resetButton.isVisible && resetButton.isEnabled)
            fragment.launch { fragment.orderViewModel.clearOrder() }
    }
}
