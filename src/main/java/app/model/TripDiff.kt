package app.model

/** What changed between two versions of a trip (merging them yields it). */
class TripDiff
