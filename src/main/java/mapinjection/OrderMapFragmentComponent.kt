package mapinjection

import com.priravik.priravik.feature.map.OrderMapFragment

/**
 * Injects [OrderMapFragment]: the map layer's fields (mapInitializer) and the base fragment's; the
 * fragment component implements it (app/di/HandComponents.kt).
 */
interface OrderMapFragmentComponent {
    fun inject(fragment: OrderMapFragment)
}
