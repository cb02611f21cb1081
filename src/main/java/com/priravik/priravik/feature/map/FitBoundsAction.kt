/*
 * Moves the map so that the current route element's bounds fit inside a padded rectangle of the
 * screen.
 */
package com.priravik.priravik.feature.map

import com.carto.core.ScreenBounds
import com.carto.core.ScreenPos
import com.priravik.priravik.ui.widgets.MapPosResolver

private class FitBoundsAction(
    private val view: MapPosResolver,
    private val fragment: OrderMapFragment
) : (Int) -> Unit {
    override fun invoke(padding: Int) {
        val _padding = padding.toFloat()
        val bounds = fragment.routeElement?.getBounds()
        // The top inset is twice the padding, and the bottom edge follows mapHeight rather than
        // the view height. For example, padding 20 gives a box from (20, 40) to (width - 20,
        // mapHeight - 20).
        val screenBounds = ScreenBounds(
            ScreenPos(_padding, _padding * 2f),
            ScreenPos(view.width - _padding, fragment.mapHeight - _padding)
        )
        view.moveToFitBounds(bounds, screenBounds, false, 0.35f)
    }
}
