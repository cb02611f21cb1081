package ui.controls

import android.content.Context
import androidx.annotation.StringRes
import app.extensions.EventTracker

/** Short messages shown to the rider as a toast, the long one when asked. */
object TicketFooterData {

    fun show(context: Context, @StringRes message: Int, long: Boolean) =
        EventTracker.showToast(context, context.getString(message), long)

    fun show(context: Context, message: CharSequence, long: Boolean) =
        EventTracker.showToast(context, message, long)

    fun showMessage(context: Context, @StringRes message: Int, long: Boolean) = show(context, message, long)
}
