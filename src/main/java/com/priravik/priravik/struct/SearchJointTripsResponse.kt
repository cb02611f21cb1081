package com.priravik.priravik.struct

/** The joint trips a search found. */
class SearchJointTripsResponse(val trips: List<SearchResultJointTrip>? = null)
