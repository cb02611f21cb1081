/*
 * Wraps a fixed fragment as a function that returns that same instance on every call.
 */
package com.priravik.priravik.feature.map

import androidx.fragment.app.Fragment

private class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke() = fragment
}
