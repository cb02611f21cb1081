package utils

import android.content.Context

/** Size helpers of the older screens. */
object UiUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)
}
