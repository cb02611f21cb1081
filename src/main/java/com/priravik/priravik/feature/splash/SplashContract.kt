package com.priravik.priravik.feature.splash

import android.content.Intent
import android.graphics.Bitmap
import com.android.installreferrer.api.ReferrerDetails
import com.priravik.priravik.struct.CustomSplashSettings

interface SplashContract {

  fun exitSplash(done: suspend () -> Unit)

  fun getLaunchCount(): Int
  fun isFirstLaunch(): Boolean
  fun isDeepLinkIntent(intent: Intent?): Boolean
  fun showSplashImage()
  fun loadSplashImage(done: (Pair<Bitmap, CustomSplashSettings?>) -> Unit)
  /**
   * Both arguments have defaults, so this can be called without a referrer response.
   */
  fun handleInstallReferrer(responseCode: Int = -1, details: ReferrerDetails? = null)

  fun hasPendingPermissions(): Boolean
}
