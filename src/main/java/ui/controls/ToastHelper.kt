package ui.controls

import android.content.Context
import android.widget.Toast

/** Short or long toasts from a text or a string resource (callers also name it Toaster). */
object ToastHelper {

    fun showToast(context: Context, message: CharSequence?, long: Boolean) {
        Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showToast(context: Context, messageRes: Int, long: Boolean) {
        showToast(context, context.getString(messageRes), long)
    }

    fun show(context: Context, message: CharSequence?, long: Boolean) = showToast(context, message, long)

    fun show(context: Context, messageRes: Int, long: Boolean) = showToast(context, messageRes, long)
}

/** The same helper under the name some screens use. */
typealias Toaster = ToastHelper
