/*
 * Lets a finger drag registered children up and down inside a coordinator layout, using a
 * ViewDragHelper. Touches go to the helper first, and it captures only views added through
 * addDraggableView. It keeps them at their horizontal position and lets the vertical one follow
 * the finger. Capture, each position change and release are passed to the listener, which decides
 * what the drag means; nothing here animates the view after release.
 */
package com.priravik.priravik.feature.photo

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.customview.widget.ViewDragHelper

/** A coordinator layout whose registered children can be dragged with a finger; a listener follows the drag. */
class DraggableCoordinatorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CoordinatorLayout(context, attrs) {

    interface ViewDragListener {
        fun onDragStarted(view: View, activePointerId: Int)
        fun onDragged(view: View, left: Int, top: Int, dx: Int, dy: Int)
        fun onDragReleased(view: View, xvel: Float, yvel: Float)
    }

    private val draggableViews = mutableListOf<View>()
    private var viewDragListener: ViewDragListener? = null

    private val dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        // Only views registered in draggableViews can be captured; touches on other children go to
        // the normal coordinator handling.
        override fun tryCaptureView(child: View, pointerId: Int) = child in draggableViews

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            viewDragListener?.onDragStarted(capturedChild, activePointerId)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            viewDragListener?.onDragged(changedView, left, top, dx, dy)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            viewDragListener?.onDragReleased(releasedChild, xvel, yvel)
        }

        // Returning the child's current left pins the drag to the vertical axis: a sideways move
        // of any dx leaves x unchanged.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = child.left

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = top

        // A non-zero vertical range lets the helper take over a vertical drag that starts on a
        // clickable child; the layout's height is used as that range.
        override fun getViewVerticalDragRange(child: View) = height
    })

    fun addDraggableView(view: View) {
        draggableViews.add(view)
    }

    fun setViewDragListener(listener: ViewDragListener?) {
        viewDragListener = listener
    }

    /**
     * The helper decides first, so a drag starting over a registered child is taken from that
     * child once it passes the touch slop.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        dragHelper.processTouchEvent(ev)
        // While a view is captured the event is consumed, so the rest of the gesture keeps
        // arriving here; otherwise the coordinator's own handling decides.
        return dragHelper.capturedView != null || super.onTouchEvent(ev)
    }
}
