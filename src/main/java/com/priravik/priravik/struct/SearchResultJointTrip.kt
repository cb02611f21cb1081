package com.priravik.priravik.struct

/** One joint trip found by a search. */
class SearchResultJointTrip(
    val id: Long? = null
)
