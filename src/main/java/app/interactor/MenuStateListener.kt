/*
 * Callbacks for menu state updates; item changes default to doing nothing.
 */
package app.interactor

interface MenuStateListener {
    fun onItemChanged(type: String, count: Int?) {}
    fun onCountChanged(count: Int?)
}
