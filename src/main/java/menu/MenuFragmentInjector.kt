package menu

import com.priravik.priravik.feature.main.menu.MenuFragment

/** Injects [MenuFragment]; the fragment component implements it (app/di/HandComponents.kt). */
interface MenuFragmentInjector {
    fun injectMenuFragment(fragment: MenuFragment)
}
