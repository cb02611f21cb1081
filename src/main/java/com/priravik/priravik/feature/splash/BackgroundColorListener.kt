/*
 * Finishes a color reveal: when the animator ends, the content layout takes the color held in the
 * shared IntRef at that moment and the reveal container is hidden.
 */
package com.priravik.priravik.feature.splash

import android.animation.Animator
import app.extensions.ViewUtils
import kotlin.jvm.internal.Ref

class BackgroundColorListener(
  private val screen: SplashScreen,
  private val color: Ref.IntRef
) : Animator.AnimatorListener {

  override fun onAnimationRepeat(animator: Animator) {
  }

  override fun onAnimationEnd(animator: Animator) {
    screen.binding.contentLayout.setBackgroundColor(color.element)
    ViewUtils.hide(screen.binding.revealContainer)
  }

  override fun onAnimationCancel(animator: Animator) {
  }

  override fun onAnimationStart(animator: Animator) {
  }
}
