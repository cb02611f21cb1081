package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The pin drawn over the middle of the map; its colour shows which route point it sets. It is
 * lifted while the map moves and dropped when the map stops on a place. Lifting scales it, so the
 * translation the screens set to keep it over the focus point stays theirs.
 */
class MapMarkerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /** Lifted (the map is moving under it) rather than standing on a place. */
    var isLifted = false
        private set

    fun setMarKerTnt(color: Int) {
        setColorFilter(color)
    }

    fun lift() {
        if (isLifted) return
        isLifted = true
        animate().cancel()
        animate().scaleX(LIFTED_SCALE).scaleY(LIFTED_SCALE).setDuration(DURATION).start()
    }

    fun drop() {
        if (!isLifted) return
        isLifted = false
        animate().cancel()
        animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    /** The address search's name for lifting the pin. */
    fun raise() = lift()

    private companion object {
        const val LIFTED_SCALE = 1.15f
        const val DURATION = 200L
    }
}
