package ui

import android.view.View

/**
 * Every method is abstract. setLabel takes a nullable label plus a separate visibility flag.
 */
interface SheetView {

    fun getContainerView(): View

    fun showLoading()

    fun setLabel(label: String?, visible: Boolean)
}
