/*
 * With a current location, resets the map, clears the selection, refreshes and shows the address
 * list, and runs the pin animation for 300 ms. Without one, it shows an updating message and asks
 * for a location.
 */
package com.priravik.priravik.feature.address_search

import com.priravik.base.R

private fun stopBindingAnimation(activity: AddressSearchActivity) {
    activity.binding.pin.stopBindingAnimation()
}

internal suspend fun setupMapCoroutine(activity: AddressSearchActivity) {
    if (activity.locationCenter.currentLocation != null) {
        activity.resetMap()
        activity.clearSelection()
        activity.updateAddressesList()
        activity.setAddressesVisible(true, true)
        activity.binding.pin.startBindingAnimation()
        activity.handler.postDelayed({ stopBindingAnimation(activity) }, 300)
    } else {
        activity.showMessage(activity.getString(R.string.LocationUpdating))
        // When requestLocation returns false, it waits for a location instead.
        if (!activity.locationCenter.requestLocation()) {
            activity.locationCenter.waitForLocation()
        }
    }
}
