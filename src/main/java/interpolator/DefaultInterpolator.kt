package interpolator

import android.view.animation.Interpolator

/** The app's standard easing for its own animations: a smooth start and a gentle stop (cubic ease in-out). */
class DefaultInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float =
        if (input < 0.5f) 4f * input * input * input else 1f - Math.pow((-2.0 * input + 2.0), 3.0).toFloat() / 2f
}
