package utils

import android.content.Context
import android.view.accessibility.AccessibilityManager

/** Whether an accessibility service (e.g. a screen reader) is on. */
object AccessibilityUtils {
    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.isEnabled == true
}
