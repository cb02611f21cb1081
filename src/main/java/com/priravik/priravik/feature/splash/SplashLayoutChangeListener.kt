/*
 * One-shot layout listener that starts the splash logo animation picked by the settings variant.
 * DEFAULT fades the logo out, then FadeOutStartRunnable fades in the custom logo container.
 * ADJUSTS sizes that container from the leftover content height and slides the logo up before
 * SlideInStartRunnable fades the container in. Both paths set isAnimating, and the end runnables
 * clear it.
 */
package com.priravik.priravik.feature.splash

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.priravik.priravik.struct.CustomSplashSettings
import interpolator.SlideInterpolator
import util.DimensionUtils

class SplashLayoutChangeListener(
  private val pair: Pair<Bitmap, CustomSplashSettings?>,
  private val screen: SplashScreen
) : View.OnLayoutChangeListener {

  override fun onLayoutChange(
    view: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int
  ) {
    // Removed first so the listener acts only on the first layout, when measured sizes exist.
    view.removeOnLayoutChangeListener(this)

    // Null settings or any other variant leave the splash without animation.
    when (pair.second?.variant) {
      CustomSplashSettings.Variant.DEFAULT -> {
        screen.isAnimating = true

        screen.binding.logo
          .animate()
          .alpha(0f)
          .setDuration(250)
          .withEndAction(FadeOutStartRunnable(screen))
          .start()
      }

      CustomSplashSettings.Variant.ADJUSTS -> {
        screen.isAnimating = true

        val windowInsets: WindowInsetsCompat? = ViewCompat.getRootWindowInsets(screen.binding.logo)
        val statusBarHeight = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())?.top ?: 0

        val params = screen.binding.customLogoContainer.layoutParams
        val contentHeight = screen.binding.contentLayout.measuredHeight
        val logoHeight = contentHeight - screen.binding.logo.measuredHeight
        // E.g. content 2000 px, logo 400, status layout 300, status bar 80, 32 dp as 96 px:
        // 2000-400-300-80-96 = 1124 px.
        val infoHeight = logoHeight - screen.binding.statusLayout.measuredHeight - statusBarHeight - DimensionUtils.dpToPx(
            screen,
            32
        )

        params.height = infoHeight
        screen.binding.customLogoContainer.requestLayout()

        val margin = DimensionUtils.dpToPx(screen, 16)

        // This moves the logo's top to a margin below the status bar; the clamp to 0 keeps it from
        // ever moving down.
        val end = -1f * (screen.binding.logo.top - margin - statusBarHeight)

        screen.binding.logo
          .animate()
          .translationY(if (end < 0f) end else 0f)
          .setStartDelay(200)
          .setDuration(450)
          .setInterpolator(SlideInterpolator())
          .withEndAction(SlideInStartRunnable(screen))
          .start()
      }

      else -> {}
    }
  }
}
