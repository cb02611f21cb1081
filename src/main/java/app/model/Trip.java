package app.model;

/** A trip of the user's list: a taxi trip (Status) or a joint trip (ShortJointTrip). */
public interface Trip {

    long getId();

    TripType getType();

    /** Active trips go first in the list and are never old. */
    boolean isActive();

    /** When the trip was created, in ms; orders the inactive trips. */
    long getTimestamp();

    /** A trip with an id the server gave it. */
    default boolean isValid() {
        return getId() > 0;
    }
}
