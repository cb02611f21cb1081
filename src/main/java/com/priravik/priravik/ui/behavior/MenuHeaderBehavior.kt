package com.priravik.priravik.ui.behavior

import android.content.Context
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

/**
 * For the menu's profile header in a CoordinatorLayout: scrolling the list up shrinks the header
 * down to [collapsedHeight], scrolling back to the top grows it to its full (first laid out)
 * height. The behavior outlives the fragment's view, so the height it reached is kept.
 */
class MenuHeaderBehavior(context: Context, private val collapsedHeight: Int) :
    CoordinatorLayout.Behavior<View>(context, null) {

    private var expanded = 0
    private var current = 0

    /** The header's full height, 0 until it was first laid out. */
    fun expandedHeight(): Int = expanded

    /** The height the header had last, 0 until it was first laid out. */
    fun savedHeight(): Int = current

    fun defaultHeight(): Int = collapsedHeight

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        if (expanded == 0) expanded = child.height
        if (current == 0) current = child.height
        return true
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean = axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 && expanded > collapsedHeight

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int
    ) {
        // Up: the header shrinks first. Down: it grows only once the list is back at its top.
        val shrink = dy > 0 && current > collapsedHeight
        val grow = dy < 0 && current < expanded && !target.canScrollVertically(-1)
        if (!shrink && !grow) return
        val height = (current - dy).coerceIn(collapsedHeight, expanded)
        consumed[1] = current - height
        current = height
        child.layoutParams.height = height
        child.requestLayout()
    }
}
