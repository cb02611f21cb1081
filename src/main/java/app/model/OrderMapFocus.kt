package app.model

import android.location.Location

/** Where the order map's camera goes: a location, how (centre or zoom), the zoom and animation. */
class OrderMapFocus(
    val location: Location?,
    val type: FocusType,
    val zoom: Float?,
    val animate: Boolean?
) {
    enum class FocusType { CenterFocus, ZoomFocus }
}
