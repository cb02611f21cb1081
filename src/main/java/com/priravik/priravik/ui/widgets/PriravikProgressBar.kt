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
        setOnClickListener { if (cancelable) hide() }
    }

    private var autoStart = true
    private var animated = true
    private var cancelable = true

    /** Shows the panel; the spinner too unless auto start is off (then startLoading shows it). */
    fun show(activity: Activity? = null) {
        if (!autoStart) loader.visibility = View.INVISIBLE
        if (animated && !isShowing) {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(200L).start()
        } else {
            visibility = View.VISIBLE
        }
    }

    fun hide(activity: Activity? = null) {
        animate().cancel()
        alpha = 1f
        visibility = View.GONE
    }

    fun showProgress(activity: Activity? = null) = show(activity)

    fun hideProgress(activity: Activity? = null) = hide(activity)

    fun startLoading(activity: Activity? = null) {
        loader.visibility = View.VISIBLE
        if (!isShowing) show(activity)
    }

    fun stopLoading(activity: Activity? = null) = hide(activity)

    fun setAutoStart(autoStart: Boolean) {
        this.autoStart = autoStart
    }

    fun setAnimated(animated: Boolean) {
        this.animated = animated
    }

    /** A cancelable panel goes away when tapped. */
    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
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
