package mapinjection

import com.priravik.priravik.feature.map.MapLayerFragment

/** Injects [MapLayerFragment] (its mapInitializer); the fragment component implements it (app/di/HandComponents.kt). */
interface MapFragmentComponent {
    fun inject(fragment: MapLayerFragment)
}
