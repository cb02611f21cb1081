package app.extensions

import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

// View visibility and layout helpers; each accepts a null view and then does nothing.

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.makeVisible() = visible()

fun View?.makeGone() = gone()

fun View?.makeInvisible() = invisible()

/** VISIBLE when [visible], otherwise GONE. */
fun View?.setVisible(visible: Boolean) {
    this?.visibility = if (visible) View.VISIBLE else View.GONE
}

/** VISIBLE when [isVisible], otherwise [hiddenVisibility] (GONE or INVISIBLE). */
fun View?.setVisible(isVisible: Boolean, hiddenVisibility: Int) {
    this?.visibility = if (isVisible) View.VISIBLE else hiddenVisibility
}

fun View?.setShown(visible: Boolean) = setVisible(visible)

fun View?.showIf(isVisible: Boolean) = setVisible(isVisible)

fun setVisibility(view: View?, visible: Boolean) = view.setVisible(visible)

fun View?.isVisible(): Boolean = this?.visibility == View.VISIBLE

@get:JvmName("isVisibleValue")
val View?.isVisible: Boolean
    get() = isVisible()

/** Visible and attached, with a parent chain that is shown too. */
fun View?.isDisplayed(): Boolean = this != null && isShown

/** Some part of the view is on screen. */
fun View?.isVisibleOnScreen(): Boolean = this != null && isShown && getGlobalVisibleRect(Rect())

/** Fades the view in or out, ending VISIBLE or GONE. */
fun View?.setVisibleAnimated(visible: Boolean) {
    val view = this ?: return
    view.animate().cancel()
    if (visible) {
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setDuration(200L).start()
    } else if (view.visibility == View.VISIBLE) {
        view.animate().alpha(0f).setDuration(200L).withEndAction {
            view.visibility = View.GONE
            view.alpha = 1f
        }.start()
    }
}

fun View?.animateVisibility(visible: Boolean) = setVisibleAnimated(visible)

fun View?.setTopMargin(margin: Int) {
    val params = this?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}

@JvmName("setTopMarginOf")
fun setTopMargin(view: View?, margin: Int) = view.setTopMargin(margin)

fun View?.setMarginTop(margin: Int) = setTopMargin(margin)

fun View?.setBottomPadding(padding: Int) {
    this?.setPadding(paddingLeft, paddingTop, paddingRight, padding)
}

fun setHeight(view: View?, height: Int) {
    val params = view?.layoutParams ?: return
    params.height = height
    view.layoutParams = params
}

fun disableView(view: View?) {
    view?.isEnabled = false
}

fun setViewBackgroundColor(view: View?, color: Int) {
    view?.setBackgroundColor(color)
}

/** Tints the view's background, or its image for an ImageView. */
fun View?.setTint(color: Int) {
    when (this) {
        null -> return
        is ImageView -> imageTintList = ColorStateList.valueOf(color)
        else -> backgroundTintList = ColorStateList.valueOf(color)
    }
}

/** A list row that is shown at its own height. */
fun isExpanded(view: View): Boolean = view.visibility == View.VISIBLE && view.layoutParams?.height != 0

fun expand(view: View) {
    view.visibility = View.VISIBLE
}

fun collapse(view: View) {
    view.visibility = View.GONE
}
