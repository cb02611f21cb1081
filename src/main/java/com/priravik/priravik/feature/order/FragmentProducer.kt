/*
 * Wraps one fragment as a function returning that same instance.
 */
package com.priravik.priravik.feature.order

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
