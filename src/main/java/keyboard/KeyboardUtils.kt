package keyboard

import android.view.View

/** Keyboard helpers for code that has a view but no fragment at hand. */
object KeyboardUtils {
    @JvmStatic
    fun hide(view: View?) = app.extensions.hideKeyboard(view)
}
