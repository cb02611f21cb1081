package shimmer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

/** Gives the view the placeholder look (a rounded grey block) it has while its content loads. */
fun View.applyShimmer(context: Context) {
    background = GradientDrawable().apply {
        setColor(Color.argb(0x1F, 0, 0, 0))
        cornerRadius = 8 * context.resources.displayMetrics.density
    }
}
