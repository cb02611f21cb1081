/*
 * Hosts the route-point list of EditRouteAdapter in a bottom sheet and passes the list's clicks,
 * moves and removals on to EditRouteDialogCallbacks. newInstance puts the points into arguments
 * and sets config and callbacks. setupDialog builds the adapter from both, sets the content view,
 * configures the sheet and expands it shortly after. Hiding the sheet dismisses the fragment, and
 * so does any failure during setup. updatePoint lets the owner push a changed or new point into
 * the open list.
 */
package com.priravik.priravik.feature.route

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.EditRouteBinding
import app.dialog.CoroutineBottomSheetFragment
import app.extensions.BooleanUtils
import app.extensions.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.struct.EditRoutePanelConfig
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.extensions.hideKeyboard

class EditRouteDialog : CoroutineBottomSheetFragment() {
    companion object Factory {
        /**
         * Only the points go into arguments. Callbacks and config are plain fields, so a fragment
         * recreated by the system has them null and closes itself (setupDialog).
         */
        fun newInstance(config: EditRoutePanelConfig?, points: ArrayList<RoutePointResponse>?, callbacks: EditRouteDialogCallbacks?): EditRouteDialog {
            return EditRouteDialog().also {
                it.callbacks = callbacks
                it.config = config
                it.arguments = Bundle().apply {
                    putParcelableArrayList("extraPoints", points)
                }
            }
        }
    }

    interface EditRouteDialogCallbacks {
        fun onConfirm()
        fun onPointClicked(index: Int)
        fun onPointMoved(fromPosition: Int, toPosition: Int)
        fun onPointRemoved(index: Int)
    }

    var callbacks: EditRouteDialogCallbacks? = null
    var config: EditRoutePanelConfig? = null
    private var behavior: BottomSheetBehavior<View>? = null

    private lateinit var binding: EditRouteBinding
    private var adapter: EditRouteAdapter? = null

    /**
     * Ignored while the adapter is null, that is, before setupDialog has built it or when setup
     * ended early.
     */
    fun updatePoint(index: Int, point: RoutePointResponse) {
        adapter?.updateItem(index, point)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, so it is set here. The binding is
        // inflated here as well so that setupDialog can use it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        binding = EditRouteBinding.inflate(LayoutInflater.from(context), null, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Recreated by the system without its callbacks: nothing would take the edits.
        if (callbacks == null) {
            dismissAllowingStateLoss()
            return
        }

        // Any throwable during setup, including one from BottomSheetBehavior.from or the parent
        // cast, dismisses the dialog instead of leaving a half-built sheet.
        try {
            val options = config?.let {
                EditRouteAdapter.AdapterOptions(
                    placeId = it.placeId,
                    allowDragPoint = it.allowDragPoint,
                    allowRemovePoint = it.allowRemovePoint
                )
            }

            // A copy of the argument list, which the adapter then edits; missing arguments give an
            // empty list.
            val points = arguments?.getParcelableArrayList<RoutePointResponse>("extraPoints")?.toMutableList() ?: mutableListOf()
            adapter = EditRouteAdapter(options, points, object: EditRouteAdapter.EditRouteAdapterListener {
                override fun onItemClick(index: Int) {
                    callbacks?.onPointClicked(index)
                }

                override fun onItemMove(fromPosition: Int, toPosition: Int) {
                    callbacks?.onPointMoved(fromPosition, toPosition)
                }

                // Hides the keyboard through the panel's parent before reporting the removal.
                override fun onItemRemove(index: Int) {
                    (binding.panel.parent as? ViewGroup)?.let { parent -> hideKeyboard(parent) }

                    callbacks?.onPointRemoved(index)
                }
            })
            binding.addresses.adapter = adapter

            // The button is shown only when config.addEnabled is true, and its click reports
            // onConfirm.
            ViewUtils.setVisible(binding.addButton, BooleanUtils.isTrue(config?.addEnabled))
            binding.addButton.setCallbacks(object: TextAccentButton.ButtonCallbacks {
                override fun onClick(buttonId: Int) {
                    callbacks?.onConfirm()
                }
            })

            dialog.setContentView(binding.root)

            // After setContentView, the root sits in the sheet's container, and the sheet settings
            // are applied to that container's behavior.
            val parent = binding.root.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // With hideable and skipCollapsed both set, a downward swipe hides the sheet instead
            // of collapsing it, and bottomSheetCallback turns that hidden state into a dismiss.
            behavior.isHideable = true
            behavior.skipCollapsed = true
            behavior.isFitToContents = true
            behavior.addBottomSheetCallback(bottomSheetCallback)
            this.behavior = behavior

            // Expansion runs 200 ms later. By then the fragment may be gone, so expandSheet checks
            // isAdded first.
            binding.root.postDelayed({ expandSheet() }, 200L)
        } catch (e: Throwable) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Registered in setupDialog; dismissAllowingStateLoss is used so a hide that comes after the
     * state is saved does not throw.
     */
    private val bottomSheetCallback = object: BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }

    private fun expandSheet() {
        if (!isAdded) return

        behavior?.let {
            it.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
