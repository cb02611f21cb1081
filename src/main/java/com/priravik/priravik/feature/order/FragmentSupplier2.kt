/*
 * Returns the fragment given at construction on every call.
 */
package com.priravik.priravik.feature.order

import androidx.fragment.app.Fragment

class FragmentSupplier2(
    private val fragment: Fragment,
) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
