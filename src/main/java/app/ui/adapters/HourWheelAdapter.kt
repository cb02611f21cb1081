/*
 * Supplies a wheel widget with zero-padded hour labels for an inclusive range from minValue to
 * maxValue, each row inflated from the time_number layout with the regular font applied. setRange
 * and setFromCalendar only overwrite the two bounds and raise no change event themselves.
 */
package app.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.FontManager
import com.priravik.base.R
import java.util.Calendar
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter

class HourWheelAdapter(context: Context?, private var minValue: Int, private var maxValue: Int) : AbstractWheelTextAdapter(context, R.layout.time_number) {

    fun getMinValue(): Int {
        return minValue
    }

    fun setRange(minValue: Int, maxValue: Int) {
        this.minValue = minValue
        this.maxValue = maxValue
    }

    /**
     * Takes the calendar's 24-hour hour as the lower bound, so at 14:30 with maxValue 23 the wheel
     * shows 14 through 23.
     */
    fun setFromCalendar(calendar: Calendar, maxValue: Int) {
        val minValue = calendar.get(Calendar.HOUR_OF_DAY)
        setRange(minValue, maxValue)
    }

    override fun getItem(index: Int, cachedView: View?, parent: ViewGroup): View {
        val view = super.getItem(index, cachedView, parent)
        (view.findViewById<View>(R.id.text) as TextView).also {
            FontManager.setRegular(it)
            it.text = getItemText(index)
        }
        return view
    }

    override fun getItemText(index: Int): CharSequence {
        // The index is an offset from minValue: with minValue 9, index 0 renders "09" and index 3
        // renders "12".
        return String.format("%02d", minValue + index)
    }

    override fun getItemsCount(): Int {
        // Inclusive count: 14..23 gives 10 items, and a maxValue below minValue yields zero or
        // less.
        return maxValue - minValue + 1
    }

    override fun notifyDataInvalidatedEvent() {
        super.notifyDataInvalidatedEvent()
    }
}
