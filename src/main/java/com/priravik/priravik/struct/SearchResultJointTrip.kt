package com.priravik.priravik.struct

/** One joint trip found by a search: its route's title, when it leaves (the server's text) and its free seats. */
class SearchResultJointTrip(
    val id: Long? = null,
    val title: String? = null,
    val departure: String? = null,
    val freeSeats: Int? = null
)
