package com.priravik.priravik.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.TextViewCompat
import bc.TextResource

/**
 * The accent button of the screens: a label in up to two parts (index 0 and 1), side by side, each a button of its
 * own that reports its index to the click callback; a part without text is hidden.
 */
class TextAccentButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface ButtonCallbacks {
        fun onClick(index: Int)
    }

    private var callbacks: ButtonCallbacks? = null

    fun setCallbacks(callbacks: ButtonCallbacks?) {
        this.callbacks = callbacks
    }

    private val parts = Array(2) { AppCompatButton(context) }

    init {
        orientation = HORIZONTAL
        val text = attrs?.let {
            val a = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text))
            a.getText(0).also { a.recycle() }
        }
        parts.forEachIndexed { index, part ->
            addView(part, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            // part 0 is the button itself: a click listener set on the button takes its taps
            part.setOnClickListener { if (index == 0) performClick() else callbacks?.onClick(index) }
        }
        setButtonText(0, text)
        setButtonText(1, null)
        setOnClickListener { callbacks?.onClick(0) }
    }

    fun setButtonText(index: Int, text: CharSequence?) {
        parts[index].text = text
        parts[index].visibility = if (index > 0 && text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setButtonTextResource(index: Int, text: TextResource) = setButtonText(index, context.getString(text.id))

    fun setLabel(index: Int, label: CharSequence?) = setButtonText(index, label)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        parts.forEach { it.isEnabled = enabled }
    }

    fun setButtonColor(color: Int) {
        parts.forEach { it.backgroundTintList = ColorStateList.valueOf(color) }
    }

    fun setIconTint(color: Int) {
        parts.forEach { TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(color)) }
    }
}
