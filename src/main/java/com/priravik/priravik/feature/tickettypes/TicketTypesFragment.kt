/*
 * Shows a bottom sheet listing ticket types and passes the tapped one to the host. Dependency
 * injection sets up the presenter, and onAttach finds the host Callback. On each start, updateUI
 * either asks the presenter to load the types or shows ticketTypes when that list is not empty.
 * The presenter then calls showTicketTypes, or onError if loading fails. A click forwards the item
 * to the host and hides the sheet.
 */
package com.priravik.priravik.feature.tickettypes

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.orderacar.R
import com.priravik.priravik.di.components.TicketTypesComponent
import com.priravik.priravik.di.modules.TicketTypesModule
import app.extensions.gone
import app.extensions.visible
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.ui.adapters.BaseKeyValueAdapter
import com.priravik.priravik.ui.fragments.BottomSheetListDialogFragment
import javax.inject.Inject

class TicketTypesFragment : BottomSheetListDialogFragment(), TicketTypesView, BaseKeyValueAdapter.Callbacks {

    interface Callback {
        fun onItemSelected(item: KeyValue)
    }

    companion object {
        fun newInstance(): TicketTypesFragment = TicketTypesFragment()
    }

    private var callback: Callback? = null
    lateinit var ticketTypesComponent : TicketTypesComponent
    @Inject
    lateinit var ticketTypesPresenter: TicketTypesPresenter
    private var ticketTypes : MutableList<KeyValue> = ArrayList()

    private fun updateUI() {
        titleView().setText(R.string.selectTypeTicket)

        // Nothing cached yet, so ask the presenter to load the types
        if (ticketTypes.isEmpty()) {
            ticketTypesPresenter.loadTicketTypes()
        } else {
            showTicketTypes(ticketTypes)
        }
    }

    override fun showTicketTypes(types: MutableList<KeyValue>) {
        hideLoading()
        // The list is copied into a new ArrayList, so the adapter does not share the caller's
        // list. Each call builds a new adapter.
        recyclerView().adapter = TicketTypesAdapter(ArrayList(types), this)
    }

    override fun onError(e: Exception?) {
        // Any load failure just hides the sheet. The exception itself is not shown or passed on.
        bottomSheetBehavior()?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun showLoading() {
        statusView().visible()
        recyclerView().gone()
    }

    override fun hideLoading() {
        statusView().gone()
        recyclerView().visible()
    }

    override fun injectDependencies() {
        super.injectDependencies()

        // The subcomponent is built from the app component with a module that holds this view.
        // Only after inject runs is ticketTypesPresenter set, so updateUI must not run before
        // this.
        ticketTypesComponent = appComponent().plus(TicketTypesModule(this))
        ticketTypesComponent.inject(this)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A target fragment that implements Callback takes priority over the host context. If
        // neither implements it, attaching fails with IllegalArgumentException.
        callback = targetFragment as? Callback ?: context as? Callback
                ?: throw IllegalArgumentException("must implement Callbacks interface")
    }

    override fun onStart() {
        super.onStart()
        updateUI()
    }

    override fun onClickItem(item: KeyValue) {
        callback?.onItemSelected(item)
        // The item is passed to the host before the sheet is hidden.
        bottomSheetBehavior()?.state = BottomSheetBehavior.STATE_HIDDEN
    }

}
