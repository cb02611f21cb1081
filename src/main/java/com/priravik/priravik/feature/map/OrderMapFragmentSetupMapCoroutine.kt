/*
 * Suspend block that moves the camera to the map view's resolved focus position and, when route
 * editing is on, notifies the map listener and requests that position's address.
 */
package com.priravik.priravik.feature.map

internal class OrderMapFragmentSetupMapCoroutine(private val fragment: OrderMapFragment): suspend () -> Unit {

    override suspend fun invoke() {
        // A null mapView gives a null pos, and then nothing happens.
        var pos = fragment.mapView?.let {mapView ->
            mapView.resolvePos(pos = fragment.mapView?.focusPos)
        }
        pos?.let {pos ->
            fragment.cameraController?.setPosition(pos)

            // Null and false both skip; only an explicit true goes on.
            if(fragment.viewModel.getRouteEditEnabledLiveData().value == true) {
                fragment.mapListener?.onMapPositionChanged()
                fragment.viewModel.getAddress(fragment.mapView, pos)
            }
        }
    }
}
