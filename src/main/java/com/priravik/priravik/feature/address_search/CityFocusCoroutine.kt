/*
 * Waits for the view model's city and, if both coordinates are set, moves the camera and focus
 * there, refreshes the address list and starts the pin animation.
 */
package com.priravik.priravik.feature.address_search

import map.GeoUtils
import com.priravik.priravik.struct.City

internal suspend fun cityFocusCoroutine(activity: AddressSearchActivity) {
    val city: City? = activity.viewModel.awaitCity()
    if (city != null) {
        val latitude = city.latitude
        val longitude = city.longitude
        if (latitude != null && longitude != null) {
            val pos = GeoUtils.toMapPos(longitude, latitude)
            activity.mapCameraController?.moveTo(pos)
            activity.mapView?.setFocusPos(pos, 0.3f)
            activity.updateAddressesList()
            activity.binding.pin.startBindingAnimation()
        }
    }
}
