/*
 * Runs only when the host activity confirms that location is enabled. It focuses the map on the
 * visible selected marker. If route editing is on, then 500 ms later it moves the camera there and
 * looks up the address, unless the map is still moving.
 */
package com.priravik.priravik.feature.map

import com.carto.core.MapPos
import com.priravik.priravik.feature.core.BaseActivity2
import app.extensions.isTrue
import kotlinx.coroutines.launch
import maps.position

private class MarkerFocusAction(
    private val fragment: OrderMapFragment
) : () -> Unit {
    override fun invoke() {
        // A host that is not BaseActivity2 yields null, which fails the == true check, so nothing
        // happens.
        if ((fragment.requireActivity() as? BaseActivity2)?.ensureLocationEnabled() == true) {
            // The action stops if the marker is absent, hidden, or has no position.
            val marker = fragment.selectedMarker?.takeIf { it.isVisible } ?: return
            val pos = marker.position ?: return
            fragment.mapPosResolver?.setFocusPos(pos, 0.3f)

            if (fragment.orderViewModel.routeEditEnabledLiveData.value.isTrue()) {
                fragment.handler?.postDelayed({ selectPositionIfIdle(fragment, pos) }, 500)
            }
        }
    }

    private fun selectPositionIfIdle(fragment: OrderMapFragment, pos: MapPos) {
        val h = fragment.mapPosResolver

        if (h?.isMoving.isTrue().not()) {
            fragment.cameraController?.moveCameraTo(pos)
            // The address lookup runs in a coroutine launched from the fragment, after the camera
            // move is requested.
            fragment.launch { fragment.orderViewModel.getAddress(fragment.mapPosResolver, pos) }
        }
    }
}
