package dimensions

import android.content.Context
import android.util.TypedValue

object DimensionUtils {
    /** [value] density-independent pixels in pixels of the context's screen. */
    @JvmStatic
    fun dp(context: Context, value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()
}
