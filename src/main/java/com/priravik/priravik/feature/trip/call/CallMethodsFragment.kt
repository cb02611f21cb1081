/*
 * Shows a bottom sheet with two fixed call targets, operator and driver, and passes the tapped one
 * to the host's Callback before hiding the sheet. There is no presenter or loading step: onStart
 * sets the title, shows the list, hides the status view and attaches a new adapter each time.
 */
package com.priravik.priravik.feature.trip.call

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.orderacar.R
import app.extensions.gone
import app.extensions.visible
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.ui.adapters.BaseKeyValueAdapter
import com.priravik.priravik.ui.fragments.BottomSheetListDialogFragment

class CallMethodsFragment() : BottomSheetListDialogFragment() {

    companion object {
        fun newInstance(): CallMethodsFragment = CallMethodsFragment()
    }

    interface Callback {
        /**
         * The item defaults to null for other callers. This sheet always passes the tapped entry.
         */
        fun callTo(item: KeyValue? = null)
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lookup order is the same as in the ticket types sheet: the target fragment first,
        // then the context, else IllegalArgumentException.
        callback = targetFragment as? Callback ?: context as? Callback
                ?: throw IllegalArgumentException("must implement Callbacks interface")
    }

    override fun onStart() {
        super.onStart()
        titleView().setText(R.string.call)
        recyclerView().visible()
        statusView().gone()
        // The host receives the keys "operator" and "driver", while the labels come from string
        // resources. context!! throws if the fragment is detached.
        recyclerView().adapter = BaseKeyValueAdapter(listOf(KeyValue("operator", context!!.getString(R.string.to_operator)),
                KeyValue("driver", context!!.getString(R.string.to_driver))), object : BaseKeyValueAdapter.Callbacks {
            override fun onClickItem(item: KeyValue) {
                callback?.callTo(item)
                bottomSheetBehavior()?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        })
    }

}
