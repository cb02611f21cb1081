package controls

import android.animation.ValueAnimator
import android.location.Location
import android.view.animation.LinearInterpolator
import com.carto.core.MapPos
import com.carto.vectorelements.Marker

/** Moves and turns one driver marker smoothly from where it is to its new position. */
class MarkerAnimator(val marker: Marker) {

    /** From/to bearing and position; duration in ms, never longer than maxDuration. */
    class AnimationParams(
        val fromBearing: Float,
        val toBearing: Float,
        val from: Location,
        val to: Location,
        val duration: Long,
        val maxDuration: Long
    )

    private var animator: ValueAnimator? = null
    private var current: Location? = null

    fun marker(): Marker = marker

    fun isAnimating(): Boolean = animator?.isRunning == true

    val isRunning: Boolean
        get() = isAnimating()

    /** Where the last animation was headed, or null before any animation. */
    var lastTarget: Location? = null
        private set

    /** Where the animation has got to, or null before any animation. */
    fun currentLocation(): Location? = current

    fun animate(params: AnimationParams) {
        stop(false)
        lastTarget = params.to
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = minOf(params.duration, params.maxDuration)
            interpolator = LinearInterpolator()
            addUpdateListener {
                val f = it.animatedFraction
                val location = Location(params.to).apply {
                    latitude = params.from.latitude + (params.to.latitude - params.from.latitude) * f
                    longitude = params.from.longitude + (params.to.longitude - params.from.longitude) * f
                }
                current = location
                marker.setPos(MapPos(location.longitude, location.latitude))
                marker.setRotation(params.fromBearing + (((params.toBearing - params.fromBearing) % 360f + 540f) % 360f - 180f) * f)
            }
            start()
        }
    }

    /** Stops where the marker is; with jumpToEnd it is put at the target at once. */
    fun stop(jumpToEnd: Boolean) {
        animator?.let { if (jumpToEnd) it.end() else it.cancel() }
        animator = null
    }
}
