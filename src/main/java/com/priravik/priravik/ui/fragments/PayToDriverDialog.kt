/*
 * Shows a Pay2Driver's title and pay commands as a list in a bottom sheet and reports the tapped
 * command. newInstance stores the Pay2Driver in arguments, and onCreate restores it from saved
 * state or arguments. onAttach resolves who receives the choice, and onStart fills the list.
 */
package com.priravik.priravik.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.struct.status.PayCommand
import com.priravik.priravik.ui.adapters.PayCommandAdapter

/**
 * Bottom sheet listing the pay commands of one Pay2Driver and reporting the chosen one. The trip
 * screen opens it to pay the driver by hand.
 */
class PayToDriverDialog : BottomSheetListDialogFragment(), PayCommandAdapter.Callbacks {

    interface Callback {

        fun onCommandSelected(command: PayCommand)
    }

    private var pay2Driver: Pay2Driver? = null
    private var callback: Callback? = null


    /**
     * Reports the command first and then hides the sheet by changing the behavior state; if
     * behavior is null, the command is only reported.
     */
    override fun onClickItem(command: PayCommand) {
        callback?.onCommandSelected(command)
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A target fragment takes precedence over the hosting context; if neither implements
        // Callback, attaching throws.
        callback = when {
            targetFragment is Callback -> targetFragment as Callback
            context is Callback -> context
            else -> throw IllegalArgumentException("must implement Callbacks interface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If both bundles are null, pay2Driver stays null and onStart's !! throws.
        val bundle: Bundle? = savedInstanceState ?: arguments

        if (bundle != null) {
            pay2Driver = bundle.getParcelable(ARG_PAY_COMMANDS)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(ARG_PAY_COMMANDS, pay2Driver)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start and builds a new adapter each time, then swaps the loading view for
        // the list.
        this.titleView.text = pay2Driver!!.title

        val adapter = PayCommandAdapter(this)
        adapter.setCommands(pay2Driver!!.payCommands)
        this.recyclerView.adapter = adapter
        this.loadingView.visibility = View.GONE
        this.recyclerView.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The same key is used for arguments and for saved state.
         */
        private const val ARG_PAY_COMMANDS = "pay_commands"

        fun newInstance(pay2Driver: Pay2Driver): PayToDriverDialog {
            val panel = PayToDriverDialog()
            val bundle = Bundle()
            bundle.putParcelable(ARG_PAY_COMMANDS, pay2Driver)
            panel.arguments = bundle
            return panel
        }
    }
}
