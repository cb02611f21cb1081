package com.priravik.priravik.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.TextViewCompat
import bc.TextResource

/** The accent button of the screens: a label in up to two parts (index 0 and 1) and a click callback. */
class TextAccentButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    interface ButtonCallbacks {
        fun onClick(index: Int)
    }

    private var callbacks: ButtonCallbacks? = null

    fun setCallbacks(callbacks: ButtonCallbacks?) {
        this.callbacks = callbacks
    }

    private val parts = arrayOfNulls<CharSequence>(2)

    init {
        parts[0] = text
        setOnClickListener { callbacks?.onClick(0) }
    }

    fun setButtonText(index: Int, text: CharSequence?) {
        parts[index] = text
        setText(parts.filterNotNull().filter { it.isNotEmpty() }.joinToString("\n"))
    }

    fun setButtonTextResource(index: Int, text: TextResource) = setButtonText(index, context.getString(text.id))

    fun setLabel(index: Int, label: CharSequence?) = setButtonText(index, label)

    fun setButtonColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setIconTint(color: Int) {
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))
    }
}
