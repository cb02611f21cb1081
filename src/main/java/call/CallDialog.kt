package call

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.di.BaseApplication
import com.priravik.base.R
import com.priravik.priravik.struct.status.CallContactResponse
import kotlinx.coroutines.launch

/**
 * The call-methods dialog of a trip: the contacts the server offers for the order and the place
 * ("driver", "sos", "feedback"), loaded through the trip-contacts interactor. The tapped contact goes
 * to [CallDialogListener.onCallContact], the chat button to onChatOpen; pay commands are allowed only outside the feedback flow.
 * A failed load closes the dialog. A recreated dialog takes the parent fragment or activity that is a listener.
 */
class CallDialog : DialogFragment() {

    interface CallDialogListener {
        fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean)
        /** The rider chose to write in the trip's chat instead of calling. */
        fun onChatOpen()
        /** The rider closed the dialog without a contact. */
        fun onCallCanceled() {}
    }

    companion object {
        fun newInstance(orderId: Long, place: String, listener: CallDialogListener, isFeedback: Boolean): CallDialog =
            CallDialog().apply {
                arguments = Bundle().apply {
                    putLong("orderId", orderId)
                    putString("place", place)
                    putBoolean("isFeedback", isFeedback)
                }
                this.listener = listener
            }
    }

    private var listener: CallDialogListener? = null
    private var contacts: List<CallContactResponse> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (listener == null) listener = (parentFragment as? CallDialogListener) ?: (activity as? CallDialogListener)
        val args = requireArguments()
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.call)
            // Filled once the contacts arrive.
            .setItems(arrayOf<CharSequence>()) { _, _ -> }
            .setNegativeButton(R.string.Cancel) { _, _ -> listener?.onCallCanceled(); dismiss() }
            .setNeutralButton(R.string.call_dialog_chat) { _, _ -> listener?.onChatOpen() }
            .create()
        val interactor = (requireContext().applicationContext as BaseApplication).graph.tripContactsInteractor
        lifecycleScope.launch {
            val loaded = runCatching {
                interactor.getCallContacts(args.getLong("orderId"), false, args.getString("place") ?: "driver")
            }.getOrNull()
            if (loaded == null) {
                dismissAllowingStateLoss()
                return@launch
            }
            // A contact without methods can't be called, so it is not offered.
            contacts = loaded.filter { it.methods.isNotEmpty() }
            dialog.listView?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                contacts.map { it.name ?: it.contact ?: it.id })
            dialog.listView?.setOnItemClickListener { _, _, position, _ ->
                contacts.getOrNull(position)?.let { listener?.onCallContact(it, !args.getBoolean("isFeedback")) }
                dismiss()
            }
        }
        return dialog
    }
}
