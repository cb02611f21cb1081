package trips

/** What the trips tab and the trip screen's result ask of the main screen. */
interface TripsListener {
    fun onRideRemoved(tripId: Long)
    fun onRideClosed(tripId: Long, shouldOpenChat: Boolean)
    fun openRide(rideId: Long)
    fun openLogin(screen: String)
}
