package com.priravik.priravik.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/** One of the order panel's action buttons (time, payment, details). */
class OrderActionButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var count = 0

    init {
        isClickable = true
        isFocusable = true
    }

    /** The icon before the label; 0 clears it. */
    fun setIconResource(resId: Int) {
        setIcon(if (resId != 0) ContextCompat.getDrawable(context, resId) else null)
    }

    fun setIcon(icon: Drawable?) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }

    /** A count after the label (e.g. the number of chosen options); 0 shows none. */
    fun setCount(count: Int) {
        val label = text?.toString().orEmpty().removeSuffix(countSuffix(this.count))
        this.count = count
        text = label + countSuffix(count)
    }

    private fun countSuffix(count: Int) = if (count > 0) " ($count)" else ""
}
