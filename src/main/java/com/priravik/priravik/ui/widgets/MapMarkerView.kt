package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The pin drawn over the middle of the map; its colour shows which route point it sets. */
class MapMarkerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun setMarKerTnt(color: Int) {
        setColorFilter(color)
    }
}
