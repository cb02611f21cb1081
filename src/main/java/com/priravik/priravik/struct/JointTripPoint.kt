/*
 * Holds a route stop's address and place, and turns its coordinates into an Android Location when
 * asked.
 */
package com.priravik.priravik.struct

import android.location.Location

/** A stop of a joint trip's route. */
class JointTripPoint(
    val address: String? = null,
    val placeId: Int? = null,
    val placeName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
) {
    /**
     * A new Location is built on each read; it is null unless both latitude and longitude are set,
     * so a half-filled point has no position.
     */
    val location: Location?
        get() = if (latitude == null || longitude == null) null else Location("").also {
            it.latitude = latitude
            it.longitude = longitude
        }
}
