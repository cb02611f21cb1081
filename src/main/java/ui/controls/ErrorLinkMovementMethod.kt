/*
 * Runs normal link handling but catches any throwable from it, shows a short error toast, and
 * reports the touch as handled. getInstance hands out one lazily created shared instance.
 */
package ui.controls

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import android.widget.Toast
import com.priravik.base.R

class ErrorLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(widget, buffer, event)
        } catch (ex: Throwable) {
            widget?.context?.let { ctx ->
                Toast.makeText(ctx, ctx.getString(R.string.ProgramErrorMsg), Toast.LENGTH_SHORT)?.show()
            }
            // Reporting true marks the touch as consumed even though link handling failed.
            true
        }
    }

    companion object {
        private var instance: ErrorLinkMovementMethod? = null
        fun getInstance(): ErrorLinkMovementMethod {
            return instance ?: ErrorLinkMovementMethod().also { instance = it }
        }
    }
}
