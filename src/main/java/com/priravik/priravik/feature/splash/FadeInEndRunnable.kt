/*
 * Ends the fade-in: clears isAnimating, stamps exitTime, then runs any pendingAction once and
 * clears it.
 */
package com.priravik.priravik.feature.splash

internal class FadeInEndRunnable(
  private val screen: SplashScreen
) : Runnable {
  override fun run() {
    screen.isAnimating = false
    screen.exitTime = System.currentTimeMillis()

    screen.pendingAction?.let {
      it.invoke()
      screen.pendingAction = null
    }
  }
}
