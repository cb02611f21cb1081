package app.interactor

/** Holds state built from the order's route; reset when a route point changes. */
interface ModelHolder {
    fun reset()
}
