/*
 * Supplies the items of a number wheel from minValue to maxValue inclusive. Each item is the
 * number followed by an optional unit suffix chosen by the current locale and the type passed in.
 * getItem writes the text itself after calling super.getItem, so getItemText only returns an empty
 * string.
 */
package app.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import utils.LocaleSettings
import app.ui.FontManager
import com.priravik.base.R
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter

class WheelNumberAdapter(
    private var minValue: Int,
    private var maxValue: Int,
    private val type: Int,
    context: Context
) : AbstractWheelTextAdapter(context, R.layout.time_number) {

    override fun getItemText(index: Int): CharSequence {
        return ""
    }

    override fun getItem(index: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getItem(index, convertView, parent)
        val tv = view.findViewById<View>(R.id.text) as TextView
        FontManager.setRegular(tv)
        // Example: minValue 2000 and index 3 show "2003" plus the suffix.
        tv.text = String.format(
            "%d%s", this.minValue + index,
            this.unitSuffix
        )
        return view
    }

    override fun getItemsCount(): Int {
        // Counts both bounds, so 1 to 31 gives 31 items. A max below the min gives zero or a
        // negative count.
        return this.maxValue - this.minValue + 1
    }

    override fun notifyDataInvalidatedEvent() {
        super.notifyDataInvalidatedEvent()
    }

    /**
     * Only stores the bounds. Nothing here refreshes the wheel, so a caller must invalidate it
     * before the new count and numbers appear.
     */
    fun setRange(min: Int, max: Int) {
        this.minValue = min
        this.maxValue = max
    }

    private val unitSuffix: String
        get() {
            var sfx = ""

            // A suffix is added only when the locale's language is "zh" and type is 1 or 5. A null
            // locale or any other type gives none.
            if (LocaleSettings.LocaleSettingsHolder.get().locale()?.language == "zh")
                when (this.type) {
                    1 -> sfx = "年"
                    5 -> sfx = "日"
                }

            return sfx
        }
}
