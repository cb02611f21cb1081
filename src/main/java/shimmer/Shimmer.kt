package shimmer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

/** Turns the view into a loading placeholder: a rounded translucent block (8 dp corners). */
fun View.applyShimmer(context: Context) {
    background = GradientDrawable().apply {
        cornerRadius = 8 * context.resources.displayMetrics.density
        setColor(Color.argb(0x1F, 0, 0, 0))
    }
}
