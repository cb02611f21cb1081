package utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

object DialogButtonsHelper {
    /** An alert dialog with [message] and a button for each text given; the callback hears them. */
    @JvmStatic
    fun createDialog(context: Context, message: String?, cancelable: Boolean, positiveText: String? = null,
                     negativeText: String? = null, callback: DialogButtonCallback): AlertDialog =
        AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable).create()
            .also { setupButtons(it, null, positiveText, negativeText, null, callback) }

    /**
     * Gives the dialog a button for each text that is not empty; [buttons] (the layout's own button
     * row, if any) is hidden since the dialog's buttons take its place. True when a button was added.
     */
    @JvmStatic
    fun setupButtons(
        alertDialog: AlertDialog,
        buttons: View?,
        positiveText: String? = null,
        negativeText: String? = null,
        neutralText: String? = null,
        callback: DialogButtonCallback
    ): Boolean {
        buttons?.visibility = View.GONE
        var added = false
        fun add(which: Int, text: String?, click: (DialogInterface?) -> Unit) {
            if (text.isNullOrEmpty()) return
            alertDialog.setButton(which, text) { di, _ -> click(di) }
            added = true
        }
        add(DialogInterface.BUTTON_POSITIVE, positiveText, callback::onPositiveClick)
        add(DialogInterface.BUTTON_NEGATIVE, negativeText, callback::onNegativeClick)
        add(DialogInterface.BUTTON_NEUTRAL, neutralText, callback::onDefaultClick)
        return added
    }
}
