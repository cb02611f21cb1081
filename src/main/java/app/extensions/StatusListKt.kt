/*
 * Keeps only trips that are Status instances; a null list stays null.
 */
package app.extensions

import com.priravik.priravik.struct.status.Status
import app.model.Trip

fun List<Trip>?.filterStatuses(): List<Status>? {
    return this
        ?.mapNotNull { it as? Status }
}
