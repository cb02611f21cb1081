/*
 * Builds one dot view per step and recolours all of them whenever the current step changes. The
 * index is stored, so rebuilding the dots with a new count keeps the same step marked.
 */
package com.priravik.priravik.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/** A row of dots, one per step; the current step's dot is filled. */
class StepIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var currentStep = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setStepCount(count: Int) {
        removeAllViews()
        // Dots are 8 dp square with half a dot of margin on each side, so neighbours sit one dot
        // apart: at density 3, 24 px dots with 24 px gaps.
        val size = (DOT_DP * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        setCurrentStepIndex(currentStep)
    }

    /**
     * An index outside 0 until the dot count marks no dot, leaving all of them light grey; each
     * call gives every dot a new drawable.
     */
    fun setCurrentStepIndex(index: Int) {
        currentStep = index
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == index) Color.DKGRAY else Color.LTGRAY)
            }
        }
    }

    private companion object {
        const val DOT_DP = 8
    }
}
