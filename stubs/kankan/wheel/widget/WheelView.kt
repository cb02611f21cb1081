// Stands in for the android-wheel library's WheelView (kankan.wheel; no registry serves it): it shows
// the adapter's current item and tells its listeners when the current item changes; no scrolling.
package kankan.wheel.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val changingListeners = mutableListOf<OnWheelChangedListener>()
    private var visibleItems = 5

    var viewAdapter: AbstractWheelTextAdapter? = null
        set(value) {
            field?.wheel = null
            field = value
            value?.wheel = this
            invalidateWheel()
        }

    /** The current item, kept within the adapter's items; a change is told to the listeners. */
    var currentItem: Int = 0
        set(value) {
            val count = viewAdapter?.getItemsCount() ?: 0
            val item = if (count > 0) value.coerceIn(0, count - 1) else 0
            if (item == field) return
            val old = field
            field = item
            changingListeners.forEach { it.onChanged(this, old, item) }
            invalidateWheel()
        }

    fun setVisibleItems(count: Int) {
        visibleItems = count
    }

    fun getVisibleItems(): Int = visibleItems

    /** The right border line of the wheel (drawn by the library; nothing to draw here). */
    fun setDisableRightBorder(disable: Boolean) = Unit

    fun addChangingListener(listener: OnWheelChangedListener) {
        changingListeners.add(listener)
    }

    fun removeChangingListener(listener: OnWheelChangedListener) {
        changingListeners.remove(listener)
    }

    /** Shows the current item again (the adapter's data changed). */
    fun invalidateWheel() {
        removeAllViews()
        val adapter = viewAdapter ?: return
        if (adapter.getItemsCount() > 0) addView(adapter.getItem(currentItem, null, this))
    }
}
