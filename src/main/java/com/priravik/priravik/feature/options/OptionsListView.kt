package com.priravik.priravik.feature.options

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.priravik.priravik.struct.Option

/** The vertical list of a tariff's options on the order and trip-edit screens. */
class OptionsListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OptionChangedListener {
        fun onOptionChanged(option: Option)
    }

    private var listener: OptionChangedListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOptionChangedListener(listener: OptionChangedListener?) {
        this.listener = listener
    }

    /**
     * One switch per option that is not hidden, on when [values] holds that option with a value;
     * unavailable options are shown disabled. A toggle reports a copy of the option with the value
     * "1" (on) or none (off). [animate] fades the rows in.
     */
    fun setOptions(options: MutableList<Option>?, values: List<Option>?, animate: Boolean) {
        removeAllViews()
        options.orEmpty().filter { it.hidden != true }.forEach { option ->
            val chosen = values?.firstOrNull { it.id == option.id }
            addView(SwitchCompat(context).apply {
                text = option.label(context)
                isChecked = chosen?.isSelected == true
                isEnabled = option.isAvailable
                setOnCheckedChangeListener { _, checked ->
                    listener?.onOptionChanged(option.clone().apply { setValue(if (checked) "1" else null) })
                }
                if (animate) {
                    alpha = 0f
                    animate().alpha(1f).start()
                }
            })
        }
    }
}
