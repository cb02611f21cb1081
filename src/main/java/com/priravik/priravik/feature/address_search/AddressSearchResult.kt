package com.priravik.priravik.feature.address_search

import com.carto.core.MapPos
import com.priravik.priravik.struct.RoutePointResponse

/** One search's addresses: by text (text set) or under a map point (geoPoint set). */
data class AddressSearchResult(
    val list: List<RoutePointResponse>,
    val needShowResult: Boolean,
    val regionIsBlocked: Boolean,
    val text: String?,
    val geoPoint: MapPos?
)

/** A row of the addresses list. */
data class AddressSearchItem(
    val title: String,
    val subtitle: String?,
    val nameColor: Int,
    val distance: Int,
    val point: RoutePointResponse
)

/** Where the last addresses came from. */
sealed class AddressSource {
    data class Map(val location: android.location.Location) : AddressSource()
    data class Text(val text: String) : AddressSource()
    object Empty : AddressSource()
}

/** The city the search runs in; cityId 0 or below means none (the user's city is used). */
data class PlaceDetails(
    var cityId: Int = 0,
    var cityName: String = "",
    var countryName: String = ""
)
