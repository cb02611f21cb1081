/*
 * Draws two concentric stroked circles into an ImageView and animates the width of the outer
 * stroke. Both public entry points first cancel any running animator. They then either animate
 * from the last drawn width to a target over 500 ms, or set the target drawable at once. Each
 * frame rebuilds a LayerDrawable from the two shared GradientDrawables. currentWidth is the shared
 * state that lets a new animation start where the previous one stopped.
 */
package app.speedup

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import kotlin.math.max
import kotlin.math.min

class RingAnimator(private val outerCircleColor: Int,
                   private val outerCircleBaseWidth: Int,
                   val outerCircleMaxWidth: Int,
                   private val innerCircleColor: Int,
                   private val innerCircleBaseWidth: Int) {

    private val outerDrawable = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        shape = GradientDrawable.OVAL
    }
    private val innerDrawable = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        shape = GradientDrawable.OVAL
    }
    /**
     * The last width drawn by an animation frame; the non-animated branches leave it unchanged.
     */
    private var currentWidth = outerCircleBaseWidth
    private val animators = mutableListOf<Animator>()

    fun showRing(imageView: ImageView, animate: Boolean) {
        cancelAnimations()
        if (animate) {
            val animator = createAnimator(currentWidth, outerCircleBaseWidth)
            animator.addUpdateListener {
                runCatching {
                    // runCatching drops any exception from the cast or the image update, so a
                    // failing frame is skipped instead of being thrown from the animator callback.
                    currentWidth = (it.animatedValue as Int)
                    imageView.setImageDrawable(buildDrawable(currentWidth, innerCircleBaseWidth))
                }
            }
            animator.start()
            animators.add(animator)
        } else {
            imageView.setImageDrawable(buildDrawable(outerCircleBaseWidth, innerCircleBaseWidth))
        }
    }

    fun showRingWidth(imageView: ImageView, width: Int, animate: Boolean) {
        cancelAnimations()
        if (animate) {
            // The target is clamped to base..max. For example, with base 4 and max 20, a width of
            // 30 gives 20 and a width of 1 gives 4.
            val animator = createAnimator(currentWidth, max(min(width, outerCircleMaxWidth), outerCircleBaseWidth))
            animator.addUpdateListener {
                runCatching {
                    currentWidth = (it.animatedValue as Int)
                    imageView.setImageDrawable(buildDrawable(currentWidth, innerCircleBaseWidth))
                }
            }
            animator.start()
            animators.add(animator)
        } else {
            imageView.setImageDrawable(buildDrawable(max(min(width, outerCircleMaxWidth), outerCircleBaseWidth), innerCircleBaseWidth))
        }
    }

    private fun createAnimator(from: Int, to: Int): ValueAnimator = ValueAnimator.ofInt(from, to).setDuration(500)

    private fun buildDrawable(outerWidth: Int, innerWidth: Int): LayerDrawable {
        outerDrawable.setStroke(outerWidth, outerCircleColor)
        innerDrawable.setStroke(innerWidth, innerCircleColor)
        return LayerDrawable(arrayOf(outerDrawable, innerDrawable)).apply {
            // Layer 1 is the inner circle; insetting it by the outer stroke width on every side
            // places it just inside the outer ring.
            setLayerInset(1, outerWidth, outerWidth, outerWidth, outerWidth)
        }
    }

    fun cancelAnimations() {
        animators.forEach { it.cancel() }
        animators.clear()
    }
}
