package com.priravik.priravik.feature.order

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.extensions.EventTracker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/**
 * Says that an order cannot be placed from here (region not served, identity missing, the tariff
 * orders through the operator) and offers a call to the call centre. Closing it hands the panel a
 * refresh action through [Callback]; the callback is kept in a field, so a sheet recreated by the
 * system has none.
 */
class DeniedCreateOrderDialog : BottomSheetDialogFragment() {

    fun interface Callback {
        fun onAction(action: String, uri: Uri?)
    }

    companion object {
        fun create(phone: String?, callbacks: Callback) = DeniedCreateOrderDialog().apply {
            this.callbacks = callbacks
            arguments = bundleOf("extraPhone" to phone)
        }
    }

    private var callbacks: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_denied_create_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val phone = arguments?.getString("extraPhone")
        view.findViewById<TextView>(R.id.tvDeniedMessage).setText(R.string.denied_create_order_message)
        view.findViewById<Button>(R.id.bDeniedCall).apply {
            visibility = if (phone.isNullOrBlank()) View.GONE else View.VISIBLE
            setOnClickListener { EventTracker.tryOpen(requireContext(), phone) }
        }
        view.findViewById<Button>(R.id.bDeniedClose).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callbacks?.onAction("refresh", null)
    }

    /** Shown unless the manager has already saved its state. */
    fun showSafely(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) show(manager, tag)
    }
}
