package com.priravik.priravik.ui.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/** A loading panel: a background over the content with a spinner in its middle. */
class PriravikProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val loader = CustomProgressBar(context)

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    private var backgroundColor: Int? = null

    init {
        addView(loader, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        isClickable = true
    }

    fun showProgress(activity: Activity? = null) {
        visibility = View.VISIBLE
    }

    fun hideProgress(activity: Activity? = null) {
        visibility = View.GONE
    }

    fun setLoaderVisible(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLoaderBackgroundColor(color: Int) {
        backgroundColor = color
        setBackgroundColor(color)
    }

    fun setBackgroundVisible(visible: Boolean) {
        if (visible) backgroundColor?.let { setBackgroundColor(it) } else background = null
    }
}
