/*
 * Centres the map on a focus location and applies its zoom if one is set. It then starts
 * nearby-driver updates and, 500 ms later, moves the camera to that location unless the map is
 * still moving.
 */
package com.priravik.priravik.feature.map

import android.location.Location
import app.extensions.isTrue
import maps.toMapPos
import app.model.OrderMapFocus

private class FocusLocationAction(
    private val focus: OrderMapFocus?,
    private val fragment: OrderMapFragment
) : () -> Unit {
    override fun invoke() {
        // Without a focus, or without a location inside it, nothing happens.
        val f = focus ?: return
        val location = f.location ?: return

        // An animated focus uses .3 for the position and .6 for the zoom; otherwise both values
        // are 0.
        fragment.mapPosResolver?.setFocusPos(location.toMapPos(), if (f.animate.isTrue()) .3f else 0f)

        f.zoom?.let {
            fragment.mapPosResolver?.setZoom(it, if (f.animate.isTrue()) .6f else 0f)
        }

        fragment.orderViewModel.startNearDriversUpdates()

        // The step is queued on the fragment's handler, so clearing that handler's queue cancels
        // it.
        fragment.handler?.postDelayed({ selectLocationIfIdle(fragment, location) }, 500)
    }

    private fun selectLocationIfIdle(fragment: OrderMapFragment, location: Location) {
        val h = fragment.mapPosResolver

        // The camera moves only when the resolver does not report that the map is moving.
        if (h?.isMoving.isTrue().not()) {
            fragment.cameraController?.moveCameraTo(location.toMapPos())
        }
    }
}
