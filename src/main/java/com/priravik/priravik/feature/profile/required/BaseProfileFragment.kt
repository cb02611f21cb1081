package com.priravik.priravik.feature.profile.required

import app.dialog.BaseSnackFragment
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the required-profile screen: like the Hilt fragment bases, it injects the screen through
 * its fragment component, which fills the base fields too.
 */
abstract class BaseProfileFragment : BaseSnackFragment() {
    override fun inject() {
        ((this as GeneratedComponentManager<*>).generatedComponent() as RequiredProfileFragmentInjector)
            .injectRequiredProfileFragment(this as RequiredProfileFragment)
    }
}

/** The fragment component implements this so [BaseProfileFragment] can inject its screen. */
interface RequiredProfileFragmentInjector {
    fun injectRequiredProfileFragment(fragment: RequiredProfileFragment)
}
