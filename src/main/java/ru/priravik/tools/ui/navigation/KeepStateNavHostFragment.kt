/*
 * Swaps in KeepStateNavigator as this host's fragment navigator, built from the host's context,
 * child fragment manager and container id.
 */
package ru.priravik.tools.ui.navigation

import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment

class KeepStateNavHostFragment : NavHostFragment() {

    override fun createFragmentNavigator(): Navigator<out FragmentNavigator.Destination> {
        return KeepStateNavigator(requireContext(), childFragmentManager, id)
    }
}
