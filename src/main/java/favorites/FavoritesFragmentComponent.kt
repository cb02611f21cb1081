package favorites

import com.priravik.priravik.feature.main.favorites.FavoritesFragment

/** Injects [FavoritesFragment]; the fragment component implements it (app/di/HandComponents.kt). */
interface FavoritesFragmentComponent {
    fun injectFavoritesFragment(fragment: FavoritesFragment)
}
