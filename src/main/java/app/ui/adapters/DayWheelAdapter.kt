package app.ui.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.FontManager
import com.priravik.base.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter

/**
 * The days an order can be made for: the start day ("Today") and the maxDays days after it, as
 * dates in the start calendar's time zone.
 */
class DayWheelAdapter(
    context: Context?,
    private val start: Calendar,
    private val maxDays: Int,
    private val showDayOfWeek: Boolean = false,
    private val useFullMonthName: Boolean = false
) : AbstractWheelTextAdapter(context, R.layout.time_number) {

    private var attachedWheel: WheelView? = null

    /** A copy of the start (the earliest time an order can be made for); callers may change it. */
    val selectedCalendar: Calendar
        get() = start.clone() as Calendar

    /** The wheel whose current day is shown bold. */
    fun attachWheel(wheel: WheelView) {
        attachedWheel = wheel
    }

    override fun getItemsCount(): Int = maxDays + 1

    override fun getItemText(index: Int): CharSequence {
        if (index == 0) return context?.getString(R.string.Today) ?: ""
        val day = selectedCalendar.apply { add(Calendar.DAY_OF_YEAR, index) }
        val pattern = (if (showDayOfWeek) "EEE, " else "") + (if (useFullMonthName) "d MMMM" else "d MMM")
        return SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = start.timeZone }.format(day.time)
    }

    override fun getItem(index: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getItem(index, convertView, parent)
        (view.findViewById<View>(R.id.text) as TextView).also {
            FontManager.setRegular(it)
            it.text = getItemText(index)
            if (index == attachedWheel?.currentItem) it.setTypeface(it.typeface, Typeface.BOLD)
        }
        return view
    }
}
