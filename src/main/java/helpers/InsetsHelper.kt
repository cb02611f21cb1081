package helpers

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Window insets as the screens use them. */
object InsetsHelper {

    /** Calls [action] with the status bar's height each time the insets reach [view]. */
    fun doOnStatusBarHeight(activity: Activity, view: View, action: (statusBarHeight: Int) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            action(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            insets
        }
        ViewCompat.requestApplyInsets(activity.window?.decorView ?: view)
    }
}
