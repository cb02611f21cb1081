package com.priravik.priravik.struct

import android.location.Location

/** A city the service works in; placeId is its area on the map, dataCenter the server it uses. */
class City(
    @JvmField val id: Int = -1,
    val name: String = "",
    val countryId: Int? = null,
    val placeId: Int? = null,
    val dataCenter: String? = null,
    val code: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val timeZone: String? = null
) {
    fun getId() = id
    fun id() = id
    fun cityId() = id
    fun name() = name

    /** The city id as the analytics write it. */
    fun c() = id

    val lat get() = latitude
    val lon get() = longitude

    /** The city centre, or null when the server gave no coordinates. */
    val location: Location?
        get() = if (latitude == null || longitude == null) null else Location("").also {
            it.latitude = latitude
            it.longitude = longitude
        }
}
