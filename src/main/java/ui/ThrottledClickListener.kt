/*
 * Passes clicks on to onViewClick, but drops any click that comes within minimumInterval of the
 * last one passed on.
 */
package ui

import android.os.SystemClock
import android.view.View

/**
 * Ignores clicks that come within [minimumInterval] milliseconds of the last handled click
 */
abstract class ThrottledClickListener(private val minimumInterval: Long) : ViewClickListener() {
    /**
     * Null until the first click, so the first click always goes through.
     */
    private var lastClickTime: Long? = null

    override fun onClick(view: View?) {
        // Uptime does not follow wall-clock changes, so a changed device clock cannot skew the
        // interval.
        val currentClickTime = SystemClock.uptimeMillis()
        val timeSinceLastClick = lastClickTime?.let { currentClickTime - it }

        // A gap exactly equal to minimumInterval is still dropped, and dropped clicks do not reset
        // the timer.
        if (timeSinceLastClick != null && timeSinceLastClick <= minimumInterval) {
            return
        }

        lastClickTime = currentClickTime

        onViewClick(view)
    }
}
