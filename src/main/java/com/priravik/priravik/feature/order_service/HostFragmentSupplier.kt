/*
 * Returns the fragment it was built with, unchanged, on every call.
 */
package com.priravik.priravik.feature.order_service

import androidx.fragment.app.Fragment

class HostFragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
