/*
 * Shows a trip's cancel reasons in a list dialog and reports the row the rider picks to a
 * listener. The view model is built lazily from the application's dependency graph and scoped to
 * this fragment. Its reasons rebuild the rows every time they change, and any error message closes
 * the dialog. Observers are registered first, and loading starts last, from the fragment
 * arguments.
 */
package com.priravik.priravik.feature.trip.cancel

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import action.ActionType
import app.di.BaseApplication
import com.priravik.base.R
import com.priravik.priravik.struct.KeyValue

/**
 * The cancel-reasons dialog of the trip screen: the trip's reasons from CancelReasonsViewModel and
 * "back". When the header's action is adding a destination, it comes first with the key "0",
 * which the screen takes as "edit the trip" instead of cancelling.
 */
class CancelContract : DialogFragment() {

    interface CancelListener {
        fun onCancelReasonSelected(item: KeyValue)
    }

    companion object {
        fun newInstance(tripId: Long, listener: CancelListener): CancelContract = CancelContract().apply {
            arguments = Bundle().apply { putLong("extraTripId", tripId) }
            this.listener = listener
        }
    }

    private var listener: CancelListener? = null
    private var items: List<KeyValue> = emptyList()

    /**
     * Lazy because requireContext() only works once the fragment is attached. The factory gives
     * the view model the trips, cancel-reasons and driver-offers interactors from the graph.
     */
    private val viewModel: CancelReasonsViewModel by lazy {
        val graph = (requireContext().applicationContext as BaseApplication).graph
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                CancelReasonsViewModel(graph.tripsInteractor, graph.cancelReasonsInteractor, graph.waitDriverOffersInteractor) as T
        })[CancelReasonsViewModel::class.java]
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The listener passed to newInstance lives only in a field and is lost when the system
        // recreates the fragment, so the parent fragment or the activity is used instead.
        if (listener == null) listener = (parentFragment as? CancelListener) ?: (activity as? CancelListener)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.selectCancelReason)
            // Filled once the reasons arrive; an empty list still lets the rider go back.
            .setItems(arrayOf<CharSequence>()) { _, _ -> }
            .setNegativeButton(R.string.back) { _, _ -> dismiss() }
            .create()
        // The header is read once here and not observed, so a later header change shows only on
        // the next reasons update. For example, an add-destination header with no button text and
        // two reasons gives three rows, the first keyed "0" and showing the header title.
        viewModel.reasons.observe(this) { reasons ->
            val header = viewModel.header.value
            items = listOfNotNull(
                header?.takeIf { it.action == ActionType.AddDestinationPoint }?.let { KeyValue("0", it.buttonText ?: it.title) }
            ) + reasons.orEmpty()
            // The ?. skips this when the dialog has no list view yet.
            dialog.listView?.adapter = android.widget.ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.value })
            // Positions match items because the adapter was built from the same list in the same
            // order; getOrNull ignores anything out of range.
            dialog.listView?.setOnItemClickListener { _, _, position, _ ->
                items.getOrNull(position)?.let { listener?.onCancelReasonSelected(it) }
                dismiss()
            }
        }
        // The dialog closes without calling the listener.
        viewModel.errorMessage.observe(this) { dismiss() }
        viewModel.init(requireContext(), arguments)
        return dialog
    }
}
