package com.priravik.priravik.feature.options

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.transition.TransitionManager
import com.priravik.priravik.struct.Option

/** The vertical list of a tariff's options on the order and trip-edit screens. */
class OptionsListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Hears an option ticked or unticked on the list. */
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
     * One check box per option that is not hidden, ticked when the option is chosen in [values]
     * (or, with no values, on itself). Ticking sets the option's value to "1", unticking clears it.
     */
    fun setOptions(options: MutableList<Option>?, values: List<Option>?, animate: Boolean) {
        if (animate) TransitionManager.beginDelayedTransition(this)
        removeAllViews()
        options.orEmpty().filter { it.hidden != true }.forEach { option ->
            val chosen = values?.firstOrNull { it.id == option.id }?.isSelected ?: option.isSelected
            addView(CheckBox(context).apply {
                text = option.label(context)
                isChecked = chosen
                isEnabled = option.isAvailable
                setOnCheckedChangeListener { _, checked ->
                    option.value = if (checked) "1" else null
                    listener?.onOptionChanged(option)
                }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
