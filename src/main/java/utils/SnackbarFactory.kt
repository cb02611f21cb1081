package utils

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Snackbars shown over a given view of the screen. */
object SnackbarFactory {

    /**
     * A snackbar shown over [anchorView]; null when there is no view to show it on. Screens' showSnackbar
     * return it as shown; their makeSnackbar callers show it again, which only restarts its time.
     */
    @JvmStatic
    fun create(anchorView: View?, text: CharSequence?, duration: Int): Snackbar? {
        val view = anchorView ?: return null
        return runCatching { Snackbar.make(view, text ?: "", duration).apply { show() } }.getOrNull()
    }

    @JvmStatic
    fun make(anchorView: View?, text: CharSequence?, duration: Int): Snackbar? = create(anchorView, text, duration)

    @JvmStatic
    fun createSnackbar(anchorView: View?, text: CharSequence?, duration: Int): Snackbar? = create(anchorView, text, duration)
}
