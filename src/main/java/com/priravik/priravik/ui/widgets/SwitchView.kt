/*
 * Wraps a switch and its label in a frame that inflates view_switch_text into itself. A tap on the
 * row toggles the switch, and isChecked and the listener pass straight to it, so a change made
 * either way reaches the same listener.
 */
package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import app.binding.SwitchTextBinding
import com.priravik.base.R

/** The app's on/off switch on its row (SwitchTextBinding): the layout's android:text on its left; a tap on the row toggles it. */
class SwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The layout is inflated with attachToRoot false, added to the frame by also, and bound
     * through its root.
     */
    private val binding = SwitchTextBinding.bind(LayoutInflater.from(context).inflate(R.layout.view_switch_text, this, false).also(::addView))

    init {
        // Reads android:text from the XML attributes; with no attributes or no text, the label is
        // null.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            binding.tvLeft.text = getText(0)
            recycle()
        }
        setOnClickListener { binding.sSwitch.toggle() }
    }

    var isChecked: Boolean
        get() = binding.sSwitch.isChecked
        set(value) {
            binding.sSwitch.isChecked = value
        }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) = binding.sSwitch.setOnCheckedChangeListener(listener)
}
