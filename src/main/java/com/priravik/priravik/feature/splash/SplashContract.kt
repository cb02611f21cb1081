/*
 * Operations a splash host provides: startup gating, logo and custom splash loading, deep link and
 * launch intent handling, authorization preparation and install referrer reporting.
 */
package com.priravik.priravik.feature.splash

import android.content.Intent
import android.graphics.Bitmap
import com.android.installreferrer.api.ReferrerDetails
import com.priravik.priravik.struct.CustomSplashSettings

interface SplashContract {

  fun runAfterInit(done: suspend () -> Unit)

  fun getLogoRes(): Int
  fun isInstallReferrerNeeded(): Boolean
  fun handleDeepLink(intent: Intent?): Boolean
  /** Keeps the intent that launched the app for the analytics (its deep link). */
  fun saveLaunchIntent(intent: Intent?)
  fun prepareAuthorization()
  /**
   * The callback may receive null, or a bitmap paired with settings that may themselves be null.
   */
  fun loadCustomSplash(done: (Pair<Bitmap, CustomSplashSettings?>?) -> Unit)
  fun onInstallReferrerResult(responseCode: Int = -1, details: ReferrerDetails? = null)

  fun hasAuthResult(): Boolean
}
