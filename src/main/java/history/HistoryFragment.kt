/*
 * Lists a payment account's movements, which come from PaymentHistoryViewModel, and passes the
 * model's loading flag on to the host's Callbacks. newInstance puts the callbacks in a field and
 * the payment method in the arguments. onViewCreated sets up the list and the observers first and
 * only then calls viewModel.init with the saved state or, when there is none, the arguments.
 * onSaveInstanceState gives the state back to the view model.
 */
package history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BaseSnackFragment
import com.priravik.base.R
import com.priravik.priravik.feature.payments.account.history.PaymentHistoryViewModel
import com.priravik.priravik.struct.AccountMovement
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.ui.widgets.RecyclerViewEmptySupport

/**
 * The movements of a payment account, newest as the server sends them; an empty list shows the
 * empty text. Loading is reported to the host through [Callbacks].
 */
class HistoryFragment : BaseSnackFragment() {

    interface Callbacks {
        fun onLoading(msg: String?)
        fun onLoadingDone()
    }

    private val viewModel: PaymentHistoryViewModel by viewModels()
    /**
     * Set only by newInstance and cleared in onDestroy, so a fragment that the system recreates
     * has no callbacks and does not report loading.
     */
    private var callbacks: Callbacks? = null
    /**
     * Created along with the fragment, so it outlives a destroyed view and is attached again in
     * each onViewCreated.
     */
    private val adapter = MovementsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_payment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerViewEmptySupport>(R.id.history_list)
        val empty = view.findViewById<View>(R.id.empty_layout)
        empty.findViewById<TextView>(R.id.text).setText(R.string.history_balance_empty)
        list.layoutManager = LinearLayoutManager(requireContext())
        // The movements arrive later; until then neither the list nor the empty text is shown.
        list.setAdapter(adapter, false)
        list.setEmptyView(empty)

        // Tied to the view's lifecycle, so nothing is delivered after the view is destroyed.
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) callbacks?.onLoading(null) else callbacks?.onLoadingDone()
        }
        viewModel.accountMovements.observe(viewLifecycleOwner) {
            // A null list is shown as no movements.
            adapter.movements = it.orEmpty()
        }
        // Saved state wins over the arguments, as in the other account sections.
        viewModel.init(savedInstanceState ?: arguments)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        callbacks = null
    }

    private class MovementsAdapter : RecyclerView.Adapter<MovementsAdapter.Holder>() {
        /**
         * Every assignment redraws the whole list.
         */
        var movements: List<AccountMovement> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_account_movement, parent, false) as TextView
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            /**
             * Each row shows the text the movement's toString gives.
             */
            holder.text.text = movements[position].toString()
        }

        override fun getItemCount() = movements.size
    }

    companion object {
        fun newInstance(callbacks: Callbacks, method: PaymentMethod?): HistoryFragment =
            HistoryFragment().apply {
                this.callbacks = callbacks
                // onViewCreated passes these arguments to viewModel.init whenever there is no
                // saved state.
                arguments = Bundle().apply { putParcelable("payment_method", method) }
            }
    }
}
