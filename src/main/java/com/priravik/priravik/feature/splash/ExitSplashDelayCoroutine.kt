/*
 * Suspends for whatever remains of the minimum splash duration, then passes the runnable to
 * exitSplashAction on the main thread.
 */
package com.priravik.priravik.feature.splash

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun exitSplashDelay(
  durationMs: Long,
  elapsedMs: Long,
  screen: SplashScreen,
  runnable: () -> Unit
) {
  // For example, 2000 ms duration with 500 elapsed waits 1500 ms; a negative remainder makes delay
  // return at once.
  delay(durationMs - elapsedMs)
  withContext(Dispatchers.Main) {
    screen.exitSplashAction(runnable)
  }
}
