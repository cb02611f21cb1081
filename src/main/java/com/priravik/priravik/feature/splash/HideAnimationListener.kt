/*
 * Clears the screen's isHiding flag whether the animation ends or is cancelled, so an interrupted
 * hide can't leave it set.
 */
package com.priravik.priravik.feature.splash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class HideAnimationListener(
  private val screen: SplashScreen
) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    screen.isHiding = false
  }

  override fun onAnimationCancel(animation: Animator) {
    screen.isHiding = false
  }
}
