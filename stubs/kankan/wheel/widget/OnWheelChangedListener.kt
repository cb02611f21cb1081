// Stands in for the android-wheel library's change listener (kankan.wheel; no registry serves it).
package kankan.wheel.widget

/** Told when the wheel's current item changes. */
fun interface OnWheelChangedListener {
    fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int)
}
