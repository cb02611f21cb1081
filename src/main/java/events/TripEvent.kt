package events

/** Events a trip screen receives from its panels and sheets. */
enum class TripEvent {
    /** The rider chose to go on after the cancel flow. */
    EVENT_CANCEL_CONTINUE,
    /** A service banner was tapped; the event's data is its ServicesDialog. */
    EVENT_BANNER_CLICK,
    /** The trip was created. */
    EVENT_TRIP_CREATED
}
