package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One of the order panel's action buttons (time, payment, details). */
class OrderActionButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        isClickable = true
        isFocusable = true
    }
}
