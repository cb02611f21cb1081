/*
 * Shows a list of route points in a bottom sheet and reports the index of the tapped point to a
 * listener. newInstance keeps the listener in a field and puts the points in the arguments bundle.
 * onCreate inflates the binding and builds the adapter from those arguments; setupDialog then puts
 * that view in the dialog, configures the sheet behavior and expands it after a delay. Picking a
 * point or hiding the sheet dismisses it. The listener is cleared on detach, and the sheet
 * callback is removed on destroy.
 */
package com.priravik.priravik.feature.main.favorites

import app.ui.adapters.RoutePointAdapter2
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.struct.route_meta.RoutePoint
import databinding.TariffEventSink
import app.dialog.CoroutineBottomSheetFragment
import app.extensions.ViewUtils
import app.ui.FontManager

class RoutePointsBottomSheet : CoroutineBottomSheetFragment() {

    companion object {

        fun newInstance(listener: OnPointSelectedListener?,
                        points: List<RoutePoint>?): RoutePointsBottomSheet {

            val dialog = RoutePointsBottomSheet().apply {
                setOnPointSelectedListener(listener)
            }

            val args = Bundle()
            // A null or empty list stores nothing under "extraPoints", so onCreate reads null and
            // dismisses the sheet.
            if (!points.isNullOrEmpty()) {
                args.putParcelableArrayList("extraPoints", ArrayList(points))
            }
            dialog.arguments = args

            return dialog
        }
    }

    interface OnPointSelectedListener {
        fun onPointSelected(position: Int)
    }

    private var listener: OnPointSelectedListener? = null

    fun setOnPointSelectedListener(listener: OnPointSelectedListener?) {
        this.listener = listener
    }

    private lateinit var binding: TariffEventSink

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        val inflater = LayoutInflater.from(context)
        // The binding is inflated here, with no parent, because setupDialog runs after onCreate
        // and uses binding.root; inflating it later would leave the lateinit unset when
        // setupDialog reads it.
        binding = TariffEventSink.inflate(inflater, null, false)

        // Points are read from the arguments; a
        // missing or empty list dismisses the sheet at once.
        val args = arguments
        val points: ArrayList<RoutePoint>? = args?.getParcelableArrayList("extraPoints")
        if (points.isNullOrEmpty()) {
            dismissAllowingStateLoss()
        } else {
            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerView.adapter = RoutePointsAdapter(
                    requireContext(),
                    points.toList(),
                    object : RoutePointAdapter2.EmptyCallbacks() {
                        override fun onPointSelected(position: Int, title: String, showAddressesList: Boolean?) {
                            dismissAllowingStateLoss()
                            // The sheet is dismissed before the listener is called. The position
                            // counts hidden delivery rows too, because those rows are collapsed
                            // rather than removed, so it indexes the list that was passed in.
                            listener?.onPointSelected(position)
                        }
                    })
        }

        FontManager.setRegular(binding.title)
    }

    override fun onDestroy() {
        super.onDestroy()
        // behavior stays null if setupDialog never ran or threw before assigning it, hence the
        // safe call.
        behavior?.removeBottomSheetCallback(bottomSheetCallback)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private var behavior: BottomSheetBehavior<View>? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        try {
            dialog.setContentView(binding.root)

            // BottomSheetBehavior.from throws if the parent view has no BottomSheetBehavior; the
            // catch below then dismisses the sheet.
            val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(binding.root.parent as View)
            bottomSheetBehavior.isHideable = true
            // With isHideable set as well, dragging down from expanded skips the peek state and
            // hides the sheet, and the hidden state dismisses it.
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.isFitToContents = true
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
            behavior = bottomSheetBehavior

            // Expand the sheet once it has been laid out
            binding.root.postDelayed({
                // This runs 200 ms later; expandSheet checks isAlive() so that a sheet closed
                // during the wait is left alone.
                expandSheet(this@RoutePointsBottomSheet)
            }, 200)
        } catch (e: Throwable) {
            dismissAllowingStateLoss()
        }
    }

    private fun expandSheet(it: RoutePointsBottomSheet) {
        if (it.isAlive()) {
            it.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, state: Int) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss()
            }
        }

        override fun onSlide(view: View, v: Float) {
        }
    }

    private inner class RoutePointsAdapter(
            context: Context,
            points: List<RoutePoint>,
            callbacks: RoutePointAdapter2.RoutePointCallbacks
    ) : RoutePointAdapter2(context, points.toMutableList(), callbacks, false) {

        /**
         * Keeps the full, unfiltered list so that position lines up with the parent adapter's
         * indices; getOrNull yields null past the end, and such a row binds normally.
         */
        private var points2: List<RoutePoint> = points

        override fun onBindViewHolder(holder: RoutePointAdapter2.BaseViewHolder, position: Int) {
            val point = points2.getOrNull(position)
            // Delivery points are collapsed and not shown in the list
            if (point?.meta != null && point.meta?.type == "delivery") {
                ViewUtils.hide(holder.itemView)
                // Hiding the row alone would leave its space; zero height collapses it. Holders
                // are recycled, so the normal path below must restore WRAP_CONTENT and visibility.
                holder.itemView.layoutParams.height = 0
                holder.itemView.requestLayout()
                return
            }

            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.itemView.requestLayout()

            ViewUtils.show(holder.itemView)
            super.onBindViewHolder(holder, position)

            // These controls are hidden after the parent bind, so they stay hidden whatever the
            // parent set for them.
            if (holder is RoutePointAdapter2.PointViewHolder) {
                ViewUtils.hide(holder.commentLayout)
                ViewUtils.hide(holder.deleteButton)
            }
        }
    }
}
