package com.priravik.priravik.struct

/** The joint trips a search found (only fetched so far). */
class SearchJointTripsResponse(val trips: List<SearchResultJointTrip>? = null)
