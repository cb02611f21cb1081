package com.priravik.priravik.feature.address_search

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing of the addresses list: the last row keeps a gap above the screen's bottom edge. */
class ListMarginUpdater(context: Context) : RecyclerView.ItemDecoration() {

    private val bottomGap = (16 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position == state.itemCount - 1) {
            outRect.bottom = bottomGap
        }
    }
}
