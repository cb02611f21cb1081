package ui

import android.view.View

/**
 * Every method is abstract. showLoading takes a nullable label plus a separate visibility flag.
 */
interface SheetView {

    fun getContainerView(): View

    fun hideLoading()

    fun showLoading(label: String?, visible: Boolean)
}
