package com.priravik.priravik.struct

import app.changes.TripChanges
import app.model.Trip
import com.priravik.priravik.struct.status.Status

/** The user's trips: taxi trips (statuses) and joint trips. */
class TripsResponse(
    val success: Boolean = false,
    val changes: TripChanges? = null,
    val statuses: List<Status>? = null,
    val jointTrips: List<ShortJointTrip>? = null
) {
    /** All trips, taxi trips first. */
    val trips: List<Trip> get() = statuses.orEmpty() + jointTrips.orEmpty()
}
