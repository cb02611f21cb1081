/*
 * Styles dialogs after they are built. One method applies the app fonts to the content tree and
 * wraps an AlertDialog's list adapter, and the other turns on link handling for the message text.
 * Both do nothing for a null dialog.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.util.TypedValue
import android.view.View
import android.widget.ListAdapter
import android.widget.TextView
import com.priravik.base.R
import com.priravik.tools.DialogExtension
import ui.controls.ErrorLinkMovementMethod
import utils.DimensionUtils
import utils.ThreadUtils

object DialogHelper: DialogExtension() {
    fun applyDialogFonts(dialog: Dialog?) {
        dialog?.let {
            FontManager.applyFontsRecursively(it.findViewById<View>(android.R.id.content))
            if (it is AlertDialog) {
                val lv = it.getListView()
                val adapter = lv?.adapter
                if (adapter != null) {
                    // The existing adapter is wrapped in FontListAdapter and set back on the list;
                    // a list without an adapter is left alone.
                    val fontAdapter: ListAdapter = FontListAdapter(adapter)
                    it.getListView()?.setAdapter(fontAdapter)
                }
            }
        }
    }

    fun applyMessageStyle(dialog: Dialog?) {
        dialog?.let {
            val messageView = it.findViewById<TextView>(R.id.message)
            // The movement method and the link colour from SecondaryColor are set only when
            // ThreadUtils.isLinksEnabled allows it for this context.
            if (ThreadUtils.isLinksEnabled(it.context)) {
                messageView?.movementMethod = ErrorLinkMovementMethod.getInstance()
                if (messageView != null) {
                    messageView.setLinkTextColor(DimensionUtils.getColorFromAttr(it.context, R.attr.SecondaryColor, TypedValue(), true))
                }
            }
        }
    }
}
