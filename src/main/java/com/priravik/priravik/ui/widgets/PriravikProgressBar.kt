package com.priravik.priravik.ui.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/** A loading panel: a background over the content with a spinner in its middle. */
class PriravikProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val loader = CustomProgressBar(context)

    private val messageView = TextView(context).apply { gravity = Gravity.CENTER; visibility = View.GONE }

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    private var backgroundColor: Int? = null

    init {
        addView(loader, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The message sits under the spinner.
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            topMargin = (64 * resources.displayMetrics.density).toInt()
        })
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

    /** Shows the panel with [message] under the spinner (none when empty); [cancelable] as in setCancelable. */
    fun show(activity: Activity?, message: String?, cancelable: Boolean) {
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.cancelable = cancelable
        show(activity)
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

    /** Its resting state on the screen: in place and hidden, until show. */
    fun attach(activity: Activity?) = hide(activity)

    /** Whether the spinner shows in the panel (a panel without it just blocks the content). */
    fun setVisible(visible: Boolean) = setLoaderVisible(visible)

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

    /** Opaque: the panel hides the content under it; otherwise it dims it. */
    fun setOpaque(opaque: Boolean) {
        setLoaderBackgroundColor(if (opaque) OPAQUE_COLOR else DIM_COLOR)
    }

    /**
     * Shows the panel for durationMs (the pictures, when there are any, in the middle instead of
     * the spinner), then runs onEnd. A new countdown replaces a running one.
     */
    fun startCountdown(images: List<Bitmap>, durationMs: Long, onEnd: () -> Unit) {
        countdown?.let { removeCallbacks(it); findViewWithTag<View>(COUNTDOWN_TAG)?.let { old -> removeView(old) } }
        images.firstOrNull()?.let { image ->
            loader.visibility = View.INVISIBLE
            addView(ImageView(context).apply { setImageBitmap(image); tag = COUNTDOWN_TAG },
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        show()
        countdown = Runnable {
            countdown = null
            findViewWithTag<View>(COUNTDOWN_TAG)?.let { removeView(it) }
            loader.visibility = View.VISIBLE
            onEnd()
        }.also { postDelayed(it, durationMs) }
    }

    private var countdown: Runnable? = null

    fun setBackgroundVisible(visible: Boolean) {
        if (visible) backgroundColor?.let { setBackgroundColor(it) } else background = null
    }

    private companion object {
        const val OPAQUE_COLOR = 0xFFFFFFFF.toInt()
        const val DIM_COLOR = 0x80000000.toInt()
        const val COUNTDOWN_TAG = "countdown"
    }
}
