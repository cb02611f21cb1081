package utils

import android.content.Context

/** Density-independent sizes in screen pixels. */
object DimensionUtils {
    @JvmStatic
    fun dp(context: Context, dp: Int): Int = context.dpToPx(dp)
}
