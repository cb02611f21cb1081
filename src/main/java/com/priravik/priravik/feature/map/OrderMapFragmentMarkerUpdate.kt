/*
 * Moves the fragment's location marker to the given location and makes it visible.
 */
package com.priravik.priravik.feature.map

import android.location.Location
import oc.LocationUtils

internal class OrderMapFragmentMarkerUpdate(
        private val location: Location?,
        private val fragment: OrderMapFragment
): () -> Unit {

    override fun invoke() {
        // A null location leaves the marker where and as it was.
        val loc = location ?: return

        fragment.locationMarker?.pos = LocationUtils.toMapPos(loc)
        fragment.locationMarker?.isVisible = true
    }
}
