package com.priravik.priravik.struct

class SearchJointTripsResponse(
    val trips: List<SearchResultJointTrip>? = null
)
