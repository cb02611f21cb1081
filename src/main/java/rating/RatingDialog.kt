/*
 * Builds an alert dialog whose list starts empty and is refilled each time the view model's
 * ticketTypes emits; a tap maps the position back through the types field to the listener. The
 * listener comes from newInstance or, after recreation, from the parent, so onCreateDialog
 * resolves it before registering both observers with the dialog as lifecycle owner.
 */
package rating

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication
import com.priravik.base.R
import com.priravik.priravik.feature.tickettypes.TicketTypesViewModel
import com.priravik.priravik.struct.KeyValue

/**
 * The ticket-type picker of the trip screen: the types from TicketTypesViewModel; the tapped one
 * goes to [RatingListener.onTicketTypeSelected]. A failed or empty load closes the dialog. A
 * recreated dialog takes the parent fragment or activity that is a listener.
 */
class RatingDialog : DialogFragment() {

    interface RatingListener {
        fun onTicketTypeSelected(type: KeyValue)
    }

    companion object {
        fun newInstance(listener: RatingListener): RatingDialog = RatingDialog().apply { this.listener = listener }
    }

    private var listener: RatingListener? = null
    private var types: List<KeyValue> = emptyList()

    /**
     * Scoped to this dialog; the factory builds TicketTypesViewModel whatever class is asked for,
     * and the cast throws unless the application is a BaseApplication.
     */
    private val viewModel: TicketTypesViewModel by lazy {
        val graph = (requireContext().applicationContext as BaseApplication).graph
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TicketTypesViewModel(graph.ticketsInteractor) as T
        })[TicketTypesViewModel::class.java]
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The field set by newInstance is lost when the system recreates the dialog, so it is
        // looked up again, parent fragment first.
        if (listener == null) listener = (parentFragment as? RatingListener) ?: (activity as? RatingListener)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.ticket_type_title)
            // Filled once the types arrive.
            .setItems(arrayOf<CharSequence>()) { _, _ -> }
            .setNegativeButton(R.string.Cancel) { _, _ -> dismiss() }
            .create()
        viewModel.ticketTypes.observe(this) { loaded ->
            types = loaded.orEmpty()
            dialog.listView?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, types.map { it.value })
            dialog.listView?.setOnItemClickListener { _, _, position, _ ->
                types.getOrNull(position)?.let { listener?.onTicketTypeSelected(it) }
                dismiss()
            }
        }
        // Any non-null error closes the dialog.
        viewModel.error.observe(this) { if (it != null) dismiss() }
        return dialog
    }
}
