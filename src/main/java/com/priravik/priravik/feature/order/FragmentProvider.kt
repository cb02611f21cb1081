/*
 * Wraps a fragment as a no-argument function that returns that same instance.
 */
package com.priravik.priravik.feature.order

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : (() -> Fragment) {

    override fun invoke(): Fragment = fragment
}
