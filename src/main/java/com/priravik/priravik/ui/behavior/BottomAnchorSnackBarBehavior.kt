package com.priravik.priravik.ui.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

/** For a bottom bar: while anchored, snackbars in the same CoordinatorLayout are lifted above the bar. */
class BottomAnchorSnackBarBehavior @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    private var anchored = false

    fun setAnchored(anchored: Boolean) {
        this.anchored = anchored
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        anchored && dependency is Snackbar.SnackbarLayout

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // The snackbar sits on top of the visible part of the bar.
        val lift = (child.height - child.translationY).coerceAtLeast(0f)
        if (dependency.translationY == -lift) return false
        dependency.translationY = -lift
        return true
    }
}
