package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView

/** One of the order panel's action buttons (time, payment, details). */
class OrderActionButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var count = 0

    init {
        isClickable = true
        isFocusable = true
    }

    /** The icon at the start of the button; 0 for none. */
    fun setIconResource(@DrawableRes res: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0)
    }

    /** A number shown after the text (the chosen options); 0 shows none. */
    fun setCount(count: Int) {
        val base = if (this.count > 0) text.removeSuffix(" (${this.count})") else text
        this.count = count
        text = if (count > 0) "$base ($count)" else base
    }
}
