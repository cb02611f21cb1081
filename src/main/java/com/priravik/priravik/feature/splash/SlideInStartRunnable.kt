/*
 * Fades the custom logo container to full opacity over 350 ms, then hands off to
 * SlideInEndRunnable.
 */
package com.priravik.priravik.feature.splash

internal class SlideInStartRunnable(private val screen: SplashScreen) : Runnable {
  override fun run() {
    screen.binding.customLogoContainer
      .animate()
      .alpha(1f)
      .setDuration(350)
      .withEndAction(SlideInEndRunnable(screen))
      .start()
  }
}
