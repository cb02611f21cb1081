/*
 * Interface for the four arrears events: action, shown state, debt panel click and the more count.
 */
package app.analytics

interface ArrearsContract {
    fun trackArrearsAction(type: String?)

    fun trackArrearsShown(b: Boolean)

    fun onDebtPanelClick()

    fun trackArrearsMore(count: Int)
}
