/*
 * Ends the slide-in the same way FadeInEndRunnable ends the fade: clears isAnimating, stamps
 * exitTime, runs and clears pendingAction.
 */
package com.priravik.priravik.feature.splash

internal class SlideInEndRunnable(private val screen: SplashScreen) : Runnable {
  override fun run() {
    screen.isAnimating = false
    screen.exitTime = System.currentTimeMillis()

    screen.pendingAction?.let {
      it.invoke()
      screen.pendingAction = null
    }
  }
}
