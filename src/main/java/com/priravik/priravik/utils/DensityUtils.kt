package com.priravik.priravik.utils

import android.content.Context
import utils.DimensionUtils

/** Density conversions under the name the panels use; the work is done by [DimensionUtils]. */
object DensityUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = DimensionUtils.dpToPx(context, dp)
}
