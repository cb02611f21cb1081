/*
 * Runs the action now, defers it to pendingAction, or drops it if the screen isn't alive.
 */
package com.priravik.priravik.feature.splash

internal fun SplashScreen.exitSplashAction(action: () -> Unit) {
  if (!isAlive) return

  if (isNeedSkipExitSplash) {
    pendingAction = action
  } else {
    action()
  }
}
