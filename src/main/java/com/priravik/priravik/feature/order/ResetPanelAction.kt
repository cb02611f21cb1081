/*
 * Adapts the fragment's resetPanel call to a plain no-argument function.
 */
package com.priravik.priravik.feature.order

internal class ResetPanelAction(
    private val fragment: OrderPanelFragment
): (() -> Unit) {

    override fun invoke() {
        fragment.resetPanel()
    }
}
