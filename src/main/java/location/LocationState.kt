package location

/** Whether location updates are coming: STOPPED when they end or cannot start (no permission). */
enum class LocationState {
    STARTED,
    STOPPED,
}
