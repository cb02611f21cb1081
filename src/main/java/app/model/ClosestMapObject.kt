package app.model

/** The map object (e.g. a route line) nearest to a tapped point, passed on to the address search. */
class ClosestMapObject
