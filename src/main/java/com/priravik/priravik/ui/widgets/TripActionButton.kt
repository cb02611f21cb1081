package com.priravik.priravik.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.ViewCompat

/** A round action button of the trip screen: an icon, or a spinner while it is loading. */
class TripActionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val icon = ImageView(context)
    private val spinner = ProgressBar(context)

    var isLoading: Boolean = false
        set(value) {
            field = value
            icon.visibility = if (value) INVISIBLE else VISIBLE
            spinner.visibility = if (value) VISIBLE else GONE
        }

    init {
        isClickable = true
        isFocusable = true
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        spinner.visibility = GONE
    }

    fun setIconResource(resId: Int) = icon.setImageResource(resId)

    fun setIconTint(color: Int) {
        icon.imageTintList = ColorStateList.valueOf(color)
    }

    fun setButtonColor(color: Int) = ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
}
