package pricepanel

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priravik.base.R

/**
 * Asks the rider to confirm the order's price before it is placed; confirming runs the action
 * given to [newInstance]. The action lives in a field only, so a recreated dialog just closes.
 */
class PriceConfirmationDialog : DialogFragment() {

    private var onConfirm: (() -> Unit)? = null
    private var message: CharSequence? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(message ?: getString(R.string.price_confirmation))
            .setPositiveButton(R.string.DoOrder) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(R.string.Cancel, null)
            .create()

    fun showDialog(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) show(manager, tag)
    }

    companion object {
        /** [message] null asks in the default words. */
        fun newInstance(onConfirm: () -> Unit, message: CharSequence?) = PriceConfirmationDialog().apply {
            this.onConfirm = onConfirm
            this.message = message
        }
    }
}
