/*
 * Supplies a wheel picker with text items from a string array and gives every item the width of
 * the widest string. The width is measured once, on the first getItem call, with that view's
 * paint. count is kept separate from the array and changes only through setCount.
 */
package app.ui.adapters

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.FontManager
import com.priravik.base.R
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter

class NumberWheelAdapter(
    context: Context,
    private val values: Array<String>?,
    private var count: Int
) : AbstractWheelTextAdapter(context, R.layout.time_number) {

    /**
     * -1 means not yet measured. Once it is set, it is never recomputed.
     */
    private var itemWidth: Float = -1f

    private fun measureMaxWidth( strings: Array<String>?, paint: Paint): Float {
        var width = 0f
        // Returns 0 when values is null, whatever strings holds.
        values?.apply {
            strings.orEmpty().forEach {
                if (width < paint.measureText(it)) {
                    width = paint.measureText(it)
                }
            }
        }
        return width
    }

    fun setCount(count: Int) {
        this.count = count
    }

    override fun getItem(index: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getItem(index, convertView, parent)
        val textView = view.findViewById<View>(R.id.text) as TextView
        FontManager.setRegular(textView)
        textView.text = values?.get(index)
        if (itemWidth == -1f) {
            val paint = textView.paint
            // Rounds up, for example 23.2 px becomes 24, and never goes below the view's own
            // minimumWidth.
            itemWidth = Math.ceil(measureMaxWidth(values, paint).toDouble()).toFloat()
            if (itemWidth < textView.minimumWidth) {
                itemWidth = textView.minimumWidth.toFloat()
            }
        }
        if (itemWidth > 0) {
            textView.minimumWidth = itemWidth.toInt()
        }

        return view
    }

    /**
     * Empty because getItem sets the text itself.
     */
    override fun getItemText(index: Int): CharSequence {
        return ""
    }

    override fun getItemsCount(): Int {
        return count
    }

    override fun notifyDataInvalidatedEvent() {
        super.notifyDataInvalidatedEvent()
    }
}
