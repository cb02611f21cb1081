package injection

import com.priravik.priravik.feature.main.trips.TripsFragment

/** Injects [TripsFragment]; the fragment component implements it (app/di/HandComponents.kt). */
interface TripsFragmentComponent {
    fun injectTripsFragment(fragment: TripsFragment)
}
