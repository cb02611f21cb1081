package com.priravik.priravik.struct

/**
 * How the route editing sheet behaves: in which city it searches, and whether points may be
 * added, dragged or removed. A read-only trip allows none of it; dragging and removing also need
 * their listener.
 */
class EditRoutePanelConfig(
    val currentCity: Int? = null,
    val moveListener: ((Int, Int) -> Unit)? = null,
    val removeListener: ((Int) -> Unit)? = null,
    val isReadOnly: Boolean = false
) {
    val placeId: Int? get() = currentCity
    val addEnabled: Boolean get() = !isReadOnly
    val allowDragPoint: (Int) -> Boolean get() = { !isReadOnly && moveListener != null }
    val allowRemovePoint: (Int) -> Boolean get() = { !isReadOnly && removeListener != null }
}
