/*
 * Function value that returns the fragment it was built with, on every call.
 */
package com.priravik.priravik.feature.map

import androidx.fragment.app.Fragment

class OrderMapFragmentOwnerSupplier(
        private val fragment: Fragment
): () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
