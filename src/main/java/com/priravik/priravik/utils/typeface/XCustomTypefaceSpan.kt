package com.priravik.priravik.utils.typeface

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/** A typeface span that draws with the given [typeface] (the app's font), keeping bold/italic. */
class XCustomTypefaceSpan(family: String, private val typeface: Typeface?) : TypefaceSpan(family) {

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        val font = typeface ?: return
        val style = (paint.typeface?.style ?: 0) and font.style.inv()
        if (style and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (style and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = font
    }
}
