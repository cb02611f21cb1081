// Stands in for the android-wheel library's text adapter (kankan.wheel; no registry serves it).
package kankan.wheel.widget.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kankan.wheel.widget.WheelView

/** Items of a wheel: each a view inflated from [itemResource], its text given by the subclass. */
abstract class AbstractWheelTextAdapter(protected val context: Context?, private val itemResource: Int) {

    /** The wheel showing this adapter. */
    internal var wheel: WheelView? = null

    abstract fun getItemsCount(): Int

    abstract fun getItemText(index: Int): CharSequence

    open fun getItem(index: Int, convertView: View?, parent: ViewGroup): View =
        convertView ?: LayoutInflater.from(context ?: parent.context).inflate(itemResource, parent, false)

    /** The items changed: the wheel shows them again. */
    open fun notifyDataInvalidatedEvent() {
        wheel?.invalidateWheel()
    }
}
