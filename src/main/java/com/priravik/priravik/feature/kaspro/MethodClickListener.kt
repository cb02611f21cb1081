package com.priravik.priravik.feature.kaspro

import com.priravik.priravik.struct.KasproTopUpMethod

/** A tapped top-up method opens its steps (KasproWalletTopUpMethodActivity); the methods sheet closes. */
class MethodClickListener(private val fragment: BaseFragment) : KasproTopUpMethodAdapter.OnMethodClickListener {
    override fun onMethodSelected(method: KasproTopUpMethod) {
        val context = fragment.context ?: return
        fragment.startActivity(KasproWalletTopUpMethodActivity.newIntent(context, method))
        fragment.dismissAllowingStateLoss()
    }
}
