package utils

import android.content.Context
import android.graphics.Color

/** The theme's colour for attr; black when the theme has none. */
fun Context.getColorFromAttr(attr: Int): Int = AppUtils.getColorFromAttr(this, attr, Color.BLACK)
