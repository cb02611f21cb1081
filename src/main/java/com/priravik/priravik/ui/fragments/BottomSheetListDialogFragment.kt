package com.priravik.priravik.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.priravik.base.R

/**
 * A bottom sheet with a title, a list and a loading view (R.layout.fragment_bottom_sheet_list).
 * The views exist from onCreate on, so subclasses may fill them before the sheet is shown.
 */
open class BottomSheetListDialogFragment : BaseBottomSheetDialogFragment() {

    private val rootView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.fragment_bottom_sheet_list, null, false)
    }

    val titleView: TextView by lazy { rootView.findViewById(R.id.titleView) }

    val recyclerView: RecyclerView by lazy {
        rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
        }
    }

    /** The progress shown while the list loads. */
    val loadingView: View by lazy { rootView.findViewById(R.id.loadingView) }

    /** The sheet's behaviour once the dialog exists; null before. */
    val behavior: BottomSheetBehavior<*>?
        get() = (dialog as? BottomSheetDialog)?.behavior

    fun titleView(): TextView = titleView

    fun recyclerView(): RecyclerView = recyclerView

    fun statusView(): View = loadingView

    fun bottomSheetBehavior(): BottomSheetBehavior<*>? = behavior

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }
}
