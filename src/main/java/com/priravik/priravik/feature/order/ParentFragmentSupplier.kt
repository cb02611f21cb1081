/*
 * Returns the fragment given at construction each time it is called.
 */
package com.priravik.priravik.feature.order

import androidx.fragment.app.Fragment

class ParentFragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
