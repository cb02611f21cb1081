package app.changes

/** Marks of what changed in the user's trips since the last sync (given with the trip list). */
class TripChanges
