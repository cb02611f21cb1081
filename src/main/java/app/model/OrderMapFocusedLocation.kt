/*
 * Describes where a map should focus: an optional Location, focus type, zoom level and animation
 * flag, each nullable, compared by value over all four.
 */
package app.model

import android.location.Location

class OrderMapFocusedLocation(
        val location: Location? = null,
        val type: FocusType? = null,
        val zoom: Float? = null,
        val animate: Boolean? = null
) {
    sealed class FocusType {
        object CenterFocus : FocusType()
        object ZoomFocus : FocusType()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderMapFocusedLocation) return false
        if (location != other.location) return false
        if (type != other.type) return false
        if (zoom != other.zoom) return false
        return animate == other.animate
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with the multiply-by-31 scheme, and an absent
        // field adds 0, so an instance with every field null hashes to 0.
        var result = location?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (zoom?.hashCode() ?: 0)
        result = 31 * result + (animate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OrderMapFocusedLocation(location=$location, type=$type, zoom=$zoom, animate=$animate)"
    }
}
