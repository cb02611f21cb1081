package com.priravik.priravik.feature.kaspro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/**
 * The wallet's list sheets (e.g. the top-up methods): a title, a list, a loading spinner and an
 * empty text. Shown by adding it to the fragment manager with a tag. Its ViewModels come from the
 * host screen's factory, which knows every screen ViewModel.
 */
abstract class BaseFragment : BottomSheetDialogFragment() {

    private var root: View? = null

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        activity?.defaultViewModelProviderFactory ?: super.getDefaultViewModelProviderFactory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_kaspro_list_sheet, container, false).also { root = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView().layoutManager = LinearLayoutManager(view.context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        root = null
    }

    protected fun titleView(): TextView = requireRoot().findViewById(R.id.kaspro_sheet_title)

    protected fun loadingView(): View = requireRoot().findViewById(R.id.kaspro_sheet_loading)

    protected fun emptyView(): View = requireRoot().findViewById(R.id.kaspro_sheet_empty)

    protected fun recyclerView(): RecyclerView = requireRoot().findViewById(R.id.kaspro_sheet_list)

    private fun requireRoot(): View = root ?: requireView()
}
