/*
 * Looks up the address at a device location through the view model, suspending until getAddress
 * returns.
 */
package com.priravik.priravik.feature.map

import android.location.Location
import maps.toMapPos

private suspend fun selectLocationCoroutine(fragment: OrderMapFragment, location: Location) {
    fragment.orderViewModel.getAddress(fragment.mapPosResolver, location.toMapPos())
}
