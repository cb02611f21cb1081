/*
 * Guide callback for the order panel. Cancelling does nothing, and confirming sets the sheet
 * behavior's state to 1.
 */
package com.priravik.priravik.feature.order

import guide.PanelGuide

class SheetStateCallback(
    private val fragment: OrderPanelFragment
) : PanelGuide.Callback {

    override fun onCancel() = Unit

    override fun onConfirm() {
        fragment.binding.sheetBehavior.setState(1)
    }
}
