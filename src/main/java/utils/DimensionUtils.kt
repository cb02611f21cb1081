package utils

import android.content.Context
import android.util.TypedValue

object DimensionUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

    /** The colour the theme gives [attr]. */
    @JvmStatic
    fun getColorFromAttr(context: Context, attr: Int, typedValue: TypedValue, resolveRefs: Boolean): Int {
        context.theme.resolveAttribute(attr, typedValue, resolveRefs)
        return typedValue.data
    }

    @JvmStatic
    fun dp(context: Context, dp: Int): Int = dpToPx(context, dp)

    /** The colour the theme gives [attr], references resolved. */
    @JvmStatic
    fun resolveColorAttr(context: Context, attr: Int): Int = getColorFromAttr(context, attr, TypedValue(), true)
}
