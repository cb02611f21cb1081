package app.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.FontManager
import com.priravik.base.R
import java.util.Calendar
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter

class MinuteWheelAdapter(context: Context?, minValue: Int, maxValue: Int, private var step: Int) : AbstractWheelTextAdapter(context, R.layout.time_number) {
    private var minValue: Int = 0
    private var maxValue: Int = 0

    /**
     * The minValue and maxValue here are the constructor arguments. The field initializers above
     * run first, so this assignment is not reset to zero.
     */
    init {
        setRange(minValue, maxValue)
    }

    fun getMinValue(): Int {
        return minValue
    }

    fun setRange(minValue: Int, maxValue: Int) {
        // Integer division keeps the range in step units and rounds down. For example, step 15
        // with minimum 37 stores 2, so the first row reads "30". Step must not be zero.
        this.minValue = minValue / step
        this.maxValue = maxValue / step
    }

    fun setFromCalendar(calendar: Calendar, maxValue: Int) {
        // The current minute rounds down to its step, so the slot already in progress stays on the
        // list.
        val minValue = calendar.get(Calendar.MINUTE)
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
        // Converts back to minutes. For example, stored minimum 2, index 1 and step 15 show "45".
        return String.format("%02d", (minValue + index) * step)
    }

    override fun getItemsCount(): Int {
        // Counts both ends. For example, 0..3 gives four rows: 00, 15, 30 and 45.
        return maxValue - minValue + 1
    }

    override fun notifyDataInvalidatedEvent() {
        super.notifyDataInvalidatedEvent()
    }
}
