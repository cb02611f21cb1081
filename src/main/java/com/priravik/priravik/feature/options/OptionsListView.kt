package com.priravik.priravik.feature.options

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The vertical list of a tariff's options on the order and trip-edit screens. */
class OptionsListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }
}
