package com.priravik.priravik.ui.widgets.number_picker

import android.content.Context
import android.util.AttributeSet

/** The picker of the price screen. */
class NumberPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : android.widget.NumberPicker(context, attrs)
