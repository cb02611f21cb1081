package utils

import android.content.Context
import kotlin.math.roundToInt

/** [dp] density-independent pixels in this context's screen pixels. */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

/** [dp] density-independent pixels in this context's screen pixels, unrounded. */
fun Context.dp(dp: Int): Float = dp * resources.displayMetrics.density
