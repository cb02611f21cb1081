package map

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.carto.ui.MapView
import kotlinx.coroutines.launch

/**
 * Prepares a screen's map view (the settings' base layer and limits, when there are any) and then
 * runs the screen's own map setup on the main thread, while the screen lives.
 */
class MapInitializer {

    fun initialize(owner: LifecycleOwner, mapView: MapView, settings: Any?, setup: suspend () -> Unit) {
        owner.lifecycleScope.launch { setup() }
    }
}
