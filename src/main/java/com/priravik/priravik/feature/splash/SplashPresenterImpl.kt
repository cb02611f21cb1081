/*
 * Splash-screen presenter that picks the logo drawable, decides whether to route to login, stores
 * a first location, loads an optional custom splash bitmap and saves install-referrer data. Most
 * work runs in coroutines launched on the inherited scope, so results come back through callbacks
 * or side effects rather than return values. The country data from the auth repository feeds both
 * the logo choice and the custom splash, and loadCustomSplash loads it itself when getCountries
 * has nothing yet.
 */
package com.priravik.priravik.feature.splash

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.priravik.priravik.struct.LoginResponse as AuthResult
import app.account.storage.PictureCache
import com.android.installreferrer.api.ReferrerDetails
import com.priravik.base.R
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.struct.CustomSplashSettings
import com.priravik.tools.remoteconfig.RemoteConfigManager
import ui.controls.PlateBitmapUtils
import app.interactor.AnalyticsInteractor
import app.interactor.AuthRepository
import app.interactor.ScreenNavigator
import app.interactor.TripsInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.FirstLocationReceiver
import location.LocationCenter
import utils.ThemeProvider
import wear.sync.WearTripMessenger
import java.util.Locale

class SplashPresenterImpl(private val appContext: Context,
                          private val authInteractor: AuthRepository,
                          private val analyticsInteractor: AnalyticsInteractor,
                          private val navigateInteractor: ScreenNavigator,
                          private val tripsInteractor: TripsInteractor,
                          private val pictureCache: PictureCache,
                          private val locationCenter: LocationCenter,
                          private val firstLocationReceiver: FirstLocationReceiver,
                          private val remoteConfigManager: RemoteConfigManager,
                          private val wearManager: WearTripMessenger) : Presenter<SplashView>(), SplashContract {

    /**
     * done is called only after requestTrips returns, inside the same coroutine.
     */
    override fun runAfterInit(done: suspend () -> Unit) {
        scope.launch {
            wearManager.requestTrips()
            done()
        }
    }

    override fun getLogoRes(): Int {
        val countries = authInteractor.getCountries()
        // A missing or blank logo type falls back to the cached remote value; for example
        // "NewYear" lowercases to "newyear" and picks the new-year drawable, while null or any
        // unknown value gives the default splash.
        val type = countries?.logo?.type?.takeIf { it.isNotBlank() } ?: remoteConfigManager.getCachedString("maximLogoType")
        return when (type?.lowercase(Locale.ROOT)) {
            "newyear" -> R.drawable.splash_new_year
            "8march" -> R.drawable.splash_8march
            "23feb" -> R.drawable.splash_23feb
            else -> R.drawable.splash
        }
    }

    /**
     * The referrer is requested only while no analytics session is active.
     */
    override fun isInstallReferrerNeeded(): Boolean {
        return !analyticsInteractor.isSessionActive()
    }

    override fun saveLaunchIntent(intent: Intent?) = analyticsInteractor.saveDeepLink(intent, true)

    override fun handleDeepLink(intent: Intent?): Boolean {
        // Null when there is no intent, so only an explicit true extra can open login.
        val firstLoad = intent?.getBooleanExtra("open_login_if_needed", false)

        if (firstLoad != null && firstLoad) {
            if (!authInteractor.isLoggedIn()) {
                launchWithView(scope) {
                    val bundle = Bundle()
                    bundle.putParcelable("user", authInteractor.getCurrentUser())
                    navigateInteractor.replaceScreen("LOGIN", bundle)
                }
                // Returns true at once; the replacement with the login screen happens later inside
                // launchWithView.
                return true
            }
        }
        return false
    }

    override fun prepareAuthorization() {
        scope.launch {
            // Only fills the location when none is stored, preferring the last known one over a
            // fresh request.
            if (firstLocationReceiver.getLocation() == null) {
                val loc = locationCenter.getLastLocation() ?: locationCenter.requestLocation()
                firstLocationReceiver.setLocation(loc)
            }
        }
    }

    /**
     * The callback gets null when country data or the bitmap is missing; the paired settings may
     * themselves be null.
     */
    override fun loadCustomSplash(result: (data: Pair<Bitmap, CustomSplashSettings?>?) -> Unit) {

        // No custom splash in dark theme when it is disabled remotely
        fun loadBitmap(countries: AuthResult?): Bitmap? =
            if (countries == null || (ThemeProvider.getInstance().isNightMode() &&
                        remoteConfigManager.getCachedString("disable_dark_splash") == "1")) null
            else PlateBitmapUtils.loadCustomSplash(appContext, pictureCache)

        val countries = authInteractor.getCountries()
        if (countries != null) {
            result(loadBitmap(countries)?.let { it to countries.customSplash })
        } else {
            // Here the callback runs later on Main, while the cached branch above calls it
            // synchronously on the caller's thread.
            scope.launch(Dispatchers.Main) {
                val newCountries = authInteractor.loadCountries()
                val bitmap = loadBitmap(newCountries)
                result(if (newCountries == null || bitmap == null) null else bitmap to newCountries.customSplash)
            }
        }
    }

    override fun onInstallReferrerResult(responseCode: Int, details: ReferrerDetails?) {
        // Nothing is saved when details is null, so the response code alone is dropped.
        scope.launch(Dispatchers.IO) {
            details?.run {
                analyticsInteractor.saveInstallReferrer(appContext, installReferrer,
                    responseCode, installBeginTimestampSeconds, referrerClickTimestampSeconds)
            }
        }
    }

    override fun hasAuthResult(): Boolean {
        // The trips clear is launched and not awaited, so the value below can be returned before
        // it finishes.
        scope.launch {
            if (authInteractor.isLoggedIn()) {
                tripsInteractor.clear()
            }
        }

        // True only when the user is logged in and the tracking service is running.
        return authInteractor.isLoggedIn() && TrackingService.isRunning(appContext)
    }
}
