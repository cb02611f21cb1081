package com.priravik.tools.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Room before the first item and after the last one of a list: left/right for a horizontal list
 * (orientation 1), top/bottom for a vertical one (orientation 0).
 */
class PaddingItemDecoration(
    private val orientation: Int,
    private val startPadding: Int,
    private val endPadding: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val start = if (position == 0) startPadding else 0
        val end = if (position == state.itemCount - 1) endPadding else 0
        if (orientation == 1) {
            outRect.set(start, 0, end, 0)
        } else {
            outRect.set(0, start, 0, end)
        }
    }
}
