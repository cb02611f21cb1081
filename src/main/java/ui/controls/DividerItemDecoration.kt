/*
 * Draws the theme's list divider under each visible RecyclerView child, tinted with
 * ListDividerColor when that resolves to a non-zero color. The drawable is read once in init, and
 * onDraw only places it per child, drawing nothing when no drawable was found.
 */
package ui.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R

class DividerItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {
    private val divider: Drawable?

    init {
        val styledAttributes = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = styledAttributes?.getDrawable(0)

        with(context) {
            // A color of 0 is discarded, so that case leaves the drawable untinted.
            val dividerColor = this?.let { ContextCompat.getColor(it, R.color.ListDividerColor) }?.takeIf { it != 0 }
            if (dividerColor != null) {
                divider?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(dividerColor, BlendModeCompat.SRC_IN)
            }
        }

        // Recycled only after getDrawable has read index 0.
        styledAttributes?.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return

        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as? RecyclerView.LayoutParams

            // The divider starts below the child's bottom margin and is intrinsicHeight tall;
            // child.bottom 200, margin 8, height 2 gives top 208 and bottom 210.
            val top = child.bottom + (params?.bottomMargin ?: 0)
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
