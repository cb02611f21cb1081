package com.priravik.priravik.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView

/** One of the order panel's action buttons (time, payment, details): an icon, a label and a count badge. */
class OrderActionButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var count = 0
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val badgeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    init {
        isClickable = true
        isFocusable = true
    }

    /** The icon before the label; 0 removes it. */
    fun setIconResource(@DrawableRes res: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0)

    /** The number in the badge at the top end; 0 hides the badge. */
    fun setCount(count: Int) {
        this.count = count
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count <= 0) return
        val radius = textSize * 0.6f
        val cx = width - radius
        badgeTextPaint.textSize = textSize * 0.7f
        canvas.drawCircle(cx, radius, radius, badgePaint)
        canvas.drawText(count.toString(), cx, radius - (badgeTextPaint.ascent() + badgeTextPaint.descent()) / 2, badgeTextPaint)
    }
}
