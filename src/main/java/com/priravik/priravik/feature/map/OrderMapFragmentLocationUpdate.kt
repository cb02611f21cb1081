/*
 * Callback that, half a second after it is invoked, centres the camera on the given location and
 * starts SelectLocationCoroutine for it, unless the user is touching the map.
 */
package com.priravik.priravik.feature.map

import android.location.Location
import kotlinx.coroutines.launch
import oc.LocationUtils

internal class OrderMapFragmentLocationUpdate(
        private val fragment: OrderMapFragment,
        private val location: Location?
): () -> Unit {

    override fun invoke() {
        // Nothing runs if handler is null; the interaction check happens when the delayed block
        // runs, not at invoke.
        fragment.handler?.postDelayed({
            if (fragment.mapView?.isUserInteracting() != true) {
                location?.let {loc ->
                    fragment.cameraController?.setPosition(LocationUtils.toMapPos(loc))
                    fragment.launch(block = SelectLocationCoroutine(fragment, loc))
                }
            }
        }, 500L)
    }
}
