package utils

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * Shows snackbars one at a time, in the order they come: the next is shown when the one on screen
 * is dismissed. Used from the main thread.
 */
object SnackbarQueue {

    private val waiting = ArrayDeque<Snackbar>()
    private var current: Snackbar? = null

    /** Shows [snackbar] now if none is on screen, else after the ones before it. */
    @JvmStatic
    fun enqueue(snackbar: Snackbar?) {
        snackbar ?: return
        if (snackbar === current || snackbar in waiting) return
        waiting.addLast(snackbar)
        if (current == null) showNext()
    }

    @JvmStatic
    fun show(snackbar: Snackbar?) = enqueue(snackbar)

    /** Takes [snackbar] off the screen, or out of the queue if it is still waiting. */
    @JvmStatic
    fun dismiss(snackbar: Snackbar?) {
        snackbar ?: return
        if (snackbar === current) snackbar.dismiss() else waiting.remove(snackbar)
    }

    private fun showNext() {
        val next = waiting.removeFirstOrNull() ?: return
        current = next
        next.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                next.removeCallback(this)
                if (current === next) {
                    current = null
                    showNext()
                }
            }
        })
        next.show()
    }
}
