/*
 * Suspend block that asks the view model for the address at a clicked map position.
 */
package com.priravik.priravik.feature.map

import com.carto.ui.MapClickInfo

internal class OrderMapFragmentMapClickCoroutine(
        private val fragment: OrderMapFragment,
        private val info: MapClickInfo
) : suspend () -> Unit {
    override suspend fun invoke() {
        fragment.viewModel.getAddress(fragment.mapView, info.clickPos)
    }
}
