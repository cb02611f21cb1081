/*
 * Draws, beneath the rows, a translucent black strip one dp tall (at least one pixel) along the
 * bottom of each attached child except the last one, spanning the list's width inside its padding.
 */
package controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/** A thin divider line under every row of a vertical list but the last. */
class ListDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val height = context.resources.displayMetrics.density.coerceAtLeast(1f)
    private val paint = Paint().apply { color = Color.argb(0x1F, 0, 0, 0) }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // Adding translationY keeps the line with its row while the row is animating.
            val bottom = child.bottom + child.translationY
            c.drawRect(parent.paddingLeft.toFloat(), bottom - height, (parent.width - parent.paddingRight).toFloat(), bottom, paint)
        }
    }
}
