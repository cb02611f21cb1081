/*
 * Screen that lists the top-up methods loaded by KasproWalletTopUpViewModel. onViewCreated
 * subscribes to the loading flag and the method list before calling init, so the values the view
 * model sets reach the views. distinctUntilChanged drops repeated equal values. A non-empty list
 * builds a fresh adapter each time, and only the first adapter animates the list in. An empty list
 * hides the title and shows the empty view.
 */
package com.priravik.priravik.feature.kaspro

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import app.utils.AnimationHelper
import com.priravik.base.R
import com.priravik.priravik.struct.KasproTopUpMethod
import app.extensions.gone
import app.extensions.invisible
import app.extensions.setVisible
import app.extensions.visible

class KasproWalletTopUpFragment : BaseFragment() {

    companion object {
        fun newInstance(walletId: String?) = KasproWalletTopUpFragment().apply {
            arguments = Bundle().apply {
                putString("extraWalletId", walletId)
            }
        }
    }

    private val viewModel: KasproWalletTopUpViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView().setText(R.string.SelectTopUpMethod)

        viewModel.loading.distinctUntilChanged().observe(viewLifecycleOwner) { applyLoadingState(it) }
        viewModel.methods.distinctUntilChanged().observe(viewLifecycleOwner) { applyMethods(it) }

        viewModel.init()
    }

    private fun applyLoadingState(loading: Boolean) {
        // When not loading, the view becomes INVISIBLE rather than GONE, as passed to setVisible.
        loadingView().setVisible(loading, hiddenVisibility = View.INVISIBLE)
    }

    private fun applyMethods(methods: List<KasproTopUpMethod>) {
        if (methods.isNotEmpty()) {
            titleView().visible()
            emptyView().gone()

            val listView = recyclerView()

            // the list is animated in only when its adapter is set for the first time
            val firstLaunch = listView.adapter == null
            // Replacing the adapter rebinds every row, and the old adapter's click listener is
            // dropped with it.
            listView.adapter = KasproTopUpMethodAdapter(methods, MethodClickListener(this))

            if (firstLaunch) {
                // With more than one method, the list's height grows from 0 to its measured height
                // over the system long animation time. measure(0, 0) passes unspecified specs, so
                // measuredHeight is the full content height.
                if (methods.size > 1) {
                    listView.measure(0, 0)
                    AnimationHelper.animateHeight(
                        listView, from = 0, to = listView.measuredHeight,
                        duration = listView.resources.getInteger(android.R.integer.config_longAnimTime),
                        { listView.visible() }
                    ).start()
                } else {
                    // A single method fades in from alpha 0 over 300 ms instead, and becomes
                    // visible when the fade starts.
                    listView.alpha = 0f
                    // Any running animation is cancelled first so it can't fight with the new
                    // fade.
                    listView.animate().cancel()
                    listView.animate().alpha(1f).setDuration(300).withStartAction { listView.visible() }.start()
                }
            } else listView.visible()
        } else {
            titleView().invisible()
            emptyView().visible()
        }
    }

}
