/*
 * Exposes a fixed fragment through a no-argument function, returning it unchanged.
 */
package com.priravik.priravik.feature.order

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
