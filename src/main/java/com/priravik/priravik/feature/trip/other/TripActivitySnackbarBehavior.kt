package com.priravik.priravik.feature.trip.other

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** Keeps the trip screen's snackbars above its bottom actions: the view is lifted by the offset. */
class TripActivitySnackbarBehavior(context: Context? = null, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    private var bottomOffset = 0
    private var child: View? = null

    fun setBottomOffset(offset: Int) {
        bottomOffset = offset
        child?.translationY = -offset.toFloat()
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        this.child = child
        child.translationY = -bottomOffset.toFloat()
        return false
    }
}
