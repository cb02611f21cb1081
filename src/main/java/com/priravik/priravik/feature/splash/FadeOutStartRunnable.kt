/*
 * Shows the logo view, then fades the custom logo container to full opacity over 250 ms, finishing
 * with FadeInEndRunnable.
 */
package com.priravik.priravik.feature.splash

import app.extensions.ViewUtils

internal class FadeOutStartRunnable(
  private val screen: SplashScreen
) : Runnable {
  override fun run() {
    ViewUtils.show(screen.binding.logo)

    screen.binding.customLogoContainer
      .animate()
      .alpha(1f)
      .setDuration(250)
      .withEndAction(FadeInEndRunnable(screen))
      .start()
  }
}
