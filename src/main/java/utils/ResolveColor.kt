package utils

import android.content.Context

/** The colour a theme attribute points at (0 when the theme lacks it). */
fun Context.resolveColor(attr: Int): Int = ThreadUtils.resolveColor(this, attr, 0)
