package app.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/** Height animators for views that grow or shrink in place. */
object AnimationHelper {

    /**
     * Animates the height of [view] from [from] to [to] px over [duration] ms; [onStart] runs when
     * it starts and [onEnd] when it ends. The animator is returned unstarted.
     */
    fun createHeightAnimator(
        view: View,
        from: Int,
        to: Int,
        duration: Long,
        onStart: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ): ValueAnimator = ValueAnimator.ofInt(from, to).apply {
        this.duration = duration
        addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })
    }

    fun animateHeight(view: View, from: Int, to: Int, duration: Int, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
        createHeightAnimator(view, from, to, duration.toLong(), onStart, onEnd)

    fun createAnimator(target: View, fromHeight: Int, toHeight: Int, duration: Long, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
        createHeightAnimator(target, fromHeight, toHeight, duration, onStart, onEnd)
}
