/*
 * Runs the launch screen: it paints the splash, may show a custom logo animation, asks for missing
 * permissions, may wait for a location fix, and then starts authorization. The flow is onStart →
 * startLoading → checkPermissionsThenAuth → a permission launcher or startAuth → askLocation or
 * scheduleNavigation → navigateNext. Authorization outcomes arrive in onAuthCompleted or onError
 * and pass through handleAuthResult, which opens login or main, shows a coded error dialog, or
 * retries. Every screen change goes through runWhenReady, which holds it until the custom splash
 * has shown for its minimum time. After a screen change, finishOnResume closes the splash at the
 * next onStop or onResume. The dialog codes tie showConnectionError and onError to the click and
 * dismiss callbacks and to isConnectionError.
 */
package com.priravik.priravik.feature.splash

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.UiModeManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.analytics.SplashTracker
import com.priravik.priravik.struct.LoginResponse as AuthResult
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.exceptions.AuthException
import com.priravik.priravik.exceptions.PingRedirectException
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.debug.DebugActivity
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.permission.Permission
import com.priravik.priravik.feature.splash.PermissionsStateFactory
import com.priravik.priravik.struct.CustomSplashSettings
import com.priravik.tools.remoteconfig.RemoteConfigManager
import config.AppComponent as AppConfig
import app.binding.SplashBinding
import app.extensions.ViewUtils
import app.extensions.isTrue
import app.ui.FontManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import location.LocationRequest
import location.LocationState
import preferences.AppPreferences
import theme.ThemeMode
import utils.AppUtils
import utils.DimensionUtils
import utils.SnackbarFactory
import utils.ThemeProvider
import kotlin.math.hypot

/**
 * Serves both as the presenter's view and as a listener added to locationManager; both location
 * callbacks end in scheduleNavigation.
 */
open class SplashScreen : SplashBaseActivity(), SplashView, LocationRequest {

    companion object {
        /**
         * Passed to startResolutionForResult in askLocation and matched again in onActivityResult.
         */
        private const val REQUEST_CODE_LOCATION_SETTINGS_RESULT = 1000
    }

    /**
     * Used at the start of onCreate, so it must be assigned before onCreate runs.
     */
    lateinit var splashPresenter: SplashContract
    lateinit var splashScreenAnalytics: SplashTracker
    lateinit var remoteConfig: RemoteConfigManager

    private lateinit var binding: SplashBinding

    /**
     * Coroutine that waits out the custom splash minimum duration. While it is active,
     * runWhenReady ignores new calls. onDestroy cancels it.
     */
    private var launchJob: Job? = null

    /**
     * Last navigation accepted by runWhenReady. onStart replays it, so a navigation that was in
     * progress is tried again when the screen becomes visible again.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Navigation parked while the custom logo animation runs. The end actions of that animation in
     * onStart invoke it.
     */
    private var deferredAction: (() -> Unit)? = null

    /**
     * True only from the start of a custom logo animation until its end action runs.
     */
    private var customSplashShown = false

    /**
     * Wall-clock time at which the custom logo animation finished. -1 means it has not finished,
     * so runWhenReady counts the elapsed time as 0.
     */
    private var splashStartTime: Long = -1

    /**
     * Non-null only while a referrer connection is open. Setting it to null makes late setup
     * callbacks return early.
     */
    private var referrerClient: InstallReferrerClient? = null

    /**
     * True while a fade-in of the status area runs. hideConnectionLoader cancels those animators
     * before hiding.
     */
    private var showingStatus = false

    /**
     * True while the 300 ms fade-out runs. setStatusText cancels it before fading back in.
     */
    private var hidingStatus = false

    /**
     * Set when connectivity drops. The next connected callback clears it and restarts the
     * connection once.
     */
    private var connectionLost = false

    /**
     * Set after the next screen or a deep link has been started. The activity then finishes at its
     * next onStop or onResume.
     */
    private var finishOnResume = false

    /**
     * A single reused runnable, so scheduleNavigation can remove the pending post before adding a
     * new one. This keeps at most one navigateNext queued.
     */
    private var restartRunnable: Runnable? = null

    /**
     * Consecutive rounds that ended with no auth result. It is reset on any result and after the
     * third failure.
     */
    private var connectionAttempts = 0

    /**
     * Cleared once a permission screen or the location-settings resolution returns. After that,
     * checkPermissionsThenAuth goes straight to startAuth and askLocation skips the settings
     * check.
     */
    private var needsPermissionCheck = true

    /**
     * Posts restartRunnable. onDestroy drops all its callbacks.
     */
    private val handler = Handler()

    private val permissionFactory by lazy { PermissionsStateFactory() }

    /**
     * Read once on first access. Only the exact cached string "1" enables it, and later config
     * changes do not affect this instance.
     */
    private val extendedRequestPermissions by lazy(LazyThreadSafetyMode.NONE) {
        val state = remoteConfig.getCachedString("extendedRequestPermissions")
        state == "1"
    }

    private val notificationPermission by lazy {
        permissionFactory.notification()
    }

    private val locationPermission by lazy {
        permissionFactory.location()
    }

    private val phoneStatePermission by lazy {
        permissionFactory.phoneState()
    }

    /**
     * Location is always listed. Notifications are added only on API 33+ and phone state only on
     * API 28+.
     */
    private val allPermissions by lazy {
        val permission = mutableListOf<Permission>()
        if (Build.VERSION.SDK_INT >= 33) permission.add(notificationPermission)
        permission.add(locationPermission)
        if (Build.VERSION.SDK_INT >= 28) permission.add(phoneStatePermission)
        permission
    }

    /**
     * Lazy, so it is a snapshot taken at first use and does not shrink if permissions are granted
     * later in this activity.
     */
    private val missingPermissions by lazy { allPermissions.filter { !it.isGranted(this) } }

    /**
     * A permission qualifies if it was never requested and can still be requested, or if the
     * remote flag is on and it was requested fewer than 2 times. Example: with a request count of
     * 1, it is included with the flag on and excluded with the flag off.
     */
    private val deniedPermissions by lazy {
        allPermissions.filter {
            (prefs.getRequestCount(it.permissionName()) == 0 && it.canRequest(this))
                    || (extendedRequestPermissions && prefs.getRequestCount(it.permissionName()) < 2)
        }
    }

    /**
     * Handles the result of the external permissions screen from
     * authManager.requestPermissionsIntent. needsPermissionCheck is cleared first so the next
     * check does not prompt again. States are reported only on RESULT_OK, and startAuth runs for
     * any result code.
     */
    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            needsPermissionCheck = false

            if (result.resultCode == RESULT_OK) {
                for (permission in allPermissions) {
                    splashScreenAnalytics.trackPermissionResult(this,
                        permission.permissionName(),
                        permission.isGranted(this),
                        javaClass.simpleName)

                    // The location result is forwarded only when the location permission has been
                    // requested at least once before.
                    if (permission.permissionName() == Manifest.permission.ACCESS_FINE_LOCATION) {
                        if (permissionPrefs.getRequestCount(Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                            onLocationPermissionResult(permission.isGranted(this))
                        }
                    }
                }
            }
            startAuth()
        }

    /**
     * Handles the system permission dialog and reports each answered permission.
     * needsPermissionCheck stays set here, so askLocation still runs its location-settings check
     * afterwards.
     */
    private val permissionsRequestLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
            for ((key, value) in permissions) {
                splashScreenAnalytics.trackPermissionResult(this, key, value, javaClass.simpleName)
                if (key == Manifest.permission.ACCESS_FINE_LOCATION) {
                    onLocationPermissionResult(value)
                }
            }
            startAuth()
        }

    /**
     * Paints the splash in the color of the theme the system started with and, when the
     * app theme differs, reveals the app theme color over it.
     */
    private fun animateBackgroundColor() {
        // Resolves the same color resource under a forced night and a forced day configuration.
        // This gives both splash colors whatever the current mode is.
        val nightConfig = Configuration(resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_YES
        }
        val nightContext = createConfigurationContext(nightConfig)
        val darkColor = ContextCompat.getColor(nightContext, R.color.SplashScreenColor)

        val dayConfig = Configuration(resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_NO
        }
        val dayContext = createConfigurationContext(dayConfig)
        val lightColor = ContextCompat.getColor(dayContext, R.color.SplashScreenColor)

        // Both start out as the current theme color, so no reveal happens unless a forced theme
        // differs from the system mode.
        var fromColor: Int = ContextCompat.getColor(this, R.color.SplashScreenColor)
        var toColor = ContextCompat.getColor(this, R.color.SplashScreenColor)

        val selectedTheme = ThemeProvider.getInstance().themeMode
        if (selectedTheme == ThemeMode.LIGHT || selectedTheme == ThemeMode.DARK) {
            val um = ContextCompat.getSystemService(this, UiModeManager::class.java)
            // The UiModeManager mode is checked first, then the application night flag. If neither
            // says night, a forced DARK theme is treated as changing from light. Example: system
            // night with theme LIGHT paints dark, then reveals light.
            when {
                um?.nightMode == UiModeManager.MODE_NIGHT_YES -> {
                    if (selectedTheme == ThemeMode.LIGHT) {
                        fromColor = darkColor
                        toColor = lightColor
                    }
                }
                um?.nightMode == UiModeManager.MODE_NIGHT_NO -> {
                    if (selectedTheme == ThemeMode.DARK) {
                        fromColor = lightColor
                        toColor = darkColor
                    }
                }
                PriravikApplication.isNightMode -> {
                    if (selectedTheme == ThemeMode.LIGHT) {
                        fromColor = darkColor
                        toColor = lightColor
                    }
                }
                selectedTheme == ThemeMode.DARK -> {
                    fromColor = lightColor
                    toColor = darkColor
                }
            }
        }

        binding.contentLayout.setBackgroundColor(fromColor)

        if (fromColor != toColor) {
            // Posted so the container has been measured before its size is read. Any exception
            // while building or starting the reveal is dropped, which leaves the start color in
            // place.
            binding.revealContainer.post {
                runCatching {
                    binding.revealContainer.setBackgroundColor(toColor)

                    ViewUtils.show(binding.revealContainer)

                    // The radius is the full diagonal, twice the centre-to-corner distance, so the
                    // circle covers the view. Example: a 1080×2400 view gives about 2632 px
                    // against the 1316 px needed.
                    ViewAnimationUtils.createCircularReveal(binding.revealContainer,
                        binding.revealContainer.measuredWidth / 2,
                        binding.revealContainer.measuredHeight / 2,
                        0F,
                        hypot(binding.revealContainer.measuredWidth.toFloat(),
                            binding.revealContainer.measuredHeight.toFloat())).apply {
                        duration = 400L

                        addListener(object : AnimatorListenerAdapter() {
                            // End and cancel both commit the target color to contentLayout and
                            // hide the overlay, so an interrupted reveal still ends on the target
                            // color.
                            override fun onAnimationEnd(animation: Animator) {
                                binding.contentLayout.setBackgroundColor(toColor)
                                ViewUtils.hide(binding.revealContainer)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                binding.contentLayout.setBackgroundColor(toColor)
                                ViewUtils.hide(binding.revealContainer)
                            }
                        })
                        start()
                    }
                }
            }
        }
    }

    /**
     * Removing before posting replaces any earlier timer instead of adding another. Example: a
     * call with 1000 then one with 0 runs navigateNext once, right away.
     */
    private fun scheduleNavigation(delay: Long) {
        if (restartRunnable == null) {
            restartRunnable = Runnable { navigateNext() }
        }
        restartRunnable?.let {
            handler.removeCallbacks(it)
            handler.postDelayed(it, delay)
        }
    }

    private fun navigateNext() {
        locationManager.removeListener(this)
        splashPresenter.prepareAuthorization()
        // The authorize call passes "locale" when the launch intent carries restart_application
        // and "auto" otherwise.
        val activation = intent.hasExtra("restart_application")
        authManager.authorize(authManager.account, if (activation) "locale" else "auto")
    }

    private fun askLocation() {
        // The guard stops a second registration while updates are already flowing.
        if (!locationManager.hasListener(this)) {
            launch {
                var proceed = true
                if (needsPermissionCheck) {
                    val settingsResult = locationManager.checkLocationSettings()
                    // On the first pass, a resolvable settings problem opens the system resolution
                    // and stops here. onActivityResult then clears needsPermissionCheck and calls
                    // startAuth, which returns here and skips this check.
                    if (settingsResult?.error is ResolvableApiException) {
                        (settingsResult?.error as? ResolvableApiException)
                            ?.startResolutionForResult(this@SplashScreen, REQUEST_CODE_LOCATION_SETTINGS_RESULT)
                        proceed = false
                    }
                }
                if (!proceed) return@launch

                locationManager.addListener(this@SplashScreen)
                // Passes on the last known location straight away. A null value schedules
                // navigation after 1000 ms, and a real update arriving in that second replaces it
                // with 0.
                onLocationUpdated(locationManager.getLastLocation())
                locationManager.requestLocationUpdates()
            }
        }
    }

    /**
     * Runs after the presenter has initialized. On a branded build with an extended-request
     * candidate, it opens the external permissions screen. Otherwise, on API 23+ with missing
     * permissions, it asks the system for the ones not granted. In every other case it goes to
     * startAuth.
     */
    private fun checkPermissionsThenAuth() {
        splashPresenter.runAfterInit {
            when {
                needsPermissionCheck && AppUtils.isBrandedApp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.isNotEmpty() -> {
                    authManager.requestPermissionsIntent { intent -> permissionsLauncher.launch(intent) }
                }
                needsPermissionCheck -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missingPermissions.isNotEmpty()) {
                        // Below API 33 the notification permission counts as granted, matching
                        // allPermissions.
                        val notificationGranted =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                            } else {
                                true
                            }
                        val phoneStateGranted =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            } else {
                                true
                            }
                        val fineLocationGranted = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        // Only the permissions that are not granted go into the request. Example:
                        // on API 30 with location denied and phone state granted, only
                        // ACCESS_FINE_LOCATION is requested.
                        if (!notificationGranted || !phoneStateGranted || !fineLocationGranted) {
                            val permissions = mutableListOf<String>()
                            if (!notificationGranted) {
                                permissions.add(Manifest.permission.POST_NOTIFICATIONS)
                            }
                            if (!phoneStateGranted) {
                                permissions.add(Manifest.permission.READ_PHONE_STATE)
                            }
                            if (!fineLocationGranted) {
                                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                            }
                            permissionsRequestLauncher.launch(permissions.toTypedArray())
                        }
                    } else {
                        startAuth()
                    }
                }
                else -> startAuth()
            }
        }
    }

    /**
     * Runs [runnable] once the custom splash has been visible for its minimum duration,
     * or defers it while the custom splash animation is still running.
     */
    private fun runWhenReady(runnable: () -> Unit) {
        // Hides the loader at once. While the wait job is active, new calls are dropped. Otherwise
        // the action is stored as pendingAction and the custom splash settings are loaded to
        // decide how long to wait.
        hideConnectionLoader(false)
        val job = launchJob
        if (job == null || !job.isActive) {
            pendingAction = runnable
            val elapsed =
                if (splashStartTime > 0) System.currentTimeMillis() - splashStartTime else 0
            splashPresenter.loadCustomSplash { config ->
                val minMs = config?.second?.duration?.takeIf { it.toLong() - elapsed > 0 }
                if (minMs != null) {
                    // The empty exception handler keeps a failure in this wait from propagating.
                    launchJob = launch(CoroutineExceptionHandler { _, _ -> }) {
                        delay(minMs.toLong() - elapsed)
                        // If the custom logo animation is still running when the wait ends, the
                        // action is parked for that animation's end action.
                        if (customSplashShown) {
                            deferredAction = runnable
                        } else {
                            runnable()
                        }
                    }
                } else if (customSplashShown) {
                    deferredAction = runnable
                } else {
                    runnable()
                }
            }
        }
    }

    private fun getStatusText(): String {
        // Returns an empty string for null text, so callers can test isEmpty.
        return binding.statusText.text?.toString() ?: ""
    }

    private fun readInstallReferrer() {
        // Without Google Play, the presenter gets the no-argument result at once. An existing
        // ready client is left as it is.
        if (!splashPresenter.isInstallReferrerNeeded()) return

        if (AppUtils.isGooglePlayAvailable(applicationContext)) {
            if (referrerClient?.isReady != true) {
                referrerClient = InstallReferrerClient.newBuilder(applicationContext).build()

                val listener = object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        // A null client means the result was already delivered, so a repeated
                        // callback is ignored.
                        if (referrerClient == null) return

                        // Only OK tries to read details. A read that throws and every other
                        // response code both report null details.
                        val referrerDetails = when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                try {
                                    referrerClient?.installReferrer
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            else -> null
                        }

                        splashPresenter.onInstallReferrerResult(responseCode, referrerDetails)

                        // Closing errors are ignored. The client is cleared whether or not
                        // endConnection succeeds.
                        try {
                            referrerClient?.endConnection()
                            referrerClient = null
                        } catch (e: Throwable) {
                        }
                    }

                    // A service disconnect is ignored and the connection is not retried.
                    override fun onInstallReferrerServiceDisconnected() {
                    }
                }

                // If the connection cannot start, the presenter still gets the no-argument result,
                // so it is not left waiting.
                try {
                    referrerClient?.startConnection(listener)
                } catch (e: Throwable) {
                    splashPresenter.onInstallReferrerResult()
                }
            }
        } else {
            splashPresenter.onInstallReferrerResult()
        }
    }

    private fun openLogin() = runWhenReady {
        hideConnectionLoader(false)
        // Passes the launch link, the account phone and fromSplash to the login screen. The flag
        // then closes the splash once login covers it.
        LoginActivity.launch(this,
            LoginActivity.createIntentDefault(context = this,
                linkText = intent?.data,
                accountId = authManager.account.phone,
                fromSplash = true))
        finishOnResume = true
    }

    private fun openMain(create: Boolean) = runWhenReady {
        hideConnectionLoader(false)
        // A deep link that the presenter handles takes priority over normal routing.
        if (splashPresenter.handleDeepLink(intent)) {
            finishOnResume = true
            return@runWhenReady
        }
        var checkCity = true
        var rideIdResolved = false
        // This local intent shadows the activity's intent, which is why the launch intent is read
        // through getIntent().
        val intent = Intent()
        rideIdText?.takeIf { it.isNotEmpty() }?.let {
            intent.putExtra("ride_id_extra", it)
            rideIdResolved = true
        }
        // A rideId is handed to authManager and turns off the city check for the main screen.
        rideId?.let { rideIdValue ->
            authManager.setRideId(rideIdValue)
            checkCity = false
            rideIdResolved = true
        }
        val loginResponse = authManager.loginFlags
        // The main screen is chosen when mainScreenType is "1", a ride id was found, or create is
        // false. Otherwise address search opens. Example: openAddressSearch true, mainScreenType
        // "0" and no ride gives address search.
        if ((loginResponse?.mainScreenType == "1" || rideIdResolved || !create)) {
            intent.setClass(this, MainActivityV2::class.java)
            intent.data = getIntent()?.data
            // The action is copied only when it is non-empty. All launch extras, plus the data,
            // are carried over.
            if (getIntent()?.action?.isNotEmpty() == true) {
                intent.action = getIntent()?.action
            }
            intent.putExtras(getIntent())
            intent.putExtra("extraCheckCityIfNeeded", checkCity)
            intent.putExtra("extraOverrideAnimation", true)
            startActivity(intent)
            finishOnResume = true
        } else {
            intent.setClass(this, AddressSearchActivity::class.java)
            intent.putExtra("extraNavigateToMain", true)
            intent.putExtra("extraPointIndex", 0)
            intent.putExtra("extraShowNearDrivers", true)
            (authManager.authResult)?.routePoint?.let { address ->
                intent.putExtra("extraPreviousAddress", address)
            }
            startActivity(intent)
            finishOnResume = true
        }
    }

    /**
     * True while any dialog with one of this screen's codes is up. This blocks status fade-ins and
     * navigation scheduling. showConnectionError uses 30/40/50/60, and onError uses -17.
     */
    private fun isConnectionError(): Boolean {
        return (isDialogShown(30)
                || isDialogShown(40)
                || isDialogShown(50)
                || isDialogShown(60)
                || isDialogShown(-17)
                || isDialogShown(-14))
    }

    /**
     * Always cancels a running fade-in first. With animate false, the status is hidden at once
     * instead of over 300 ms.
     */
    private fun hideConnectionLoader(animate: Boolean = true) {
        if (showingStatus) {
            binding.statusLayout.animate()?.cancel()
            binding.statusText.animate()?.cancel()
            binding.statusCircularProgress.animate()?.cancel()
            showingStatus = false
        }

        if (animate) {
            // Skipped when a fade-out is already running or the status is already invisible, so
            // repeated calls do not restart it.
            if (!hidingStatus && binding.statusLayout.alpha != 0F) {
                binding.statusLayout.animate()?.cancel()
                hidingStatus = true
                binding.statusLayout.animate()
                    ?.alpha(0f)
                    ?.setDuration(300L)
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            hidingStatus = false
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            hidingStatus = false
                        }
                    })
                    ?.start()
            }
        } else {
            binding.statusLayout.alpha = 0f
            hidingStatus = false
        }
    }

    private fun startLoading() {
        // The default text is set first, so the isEmpty checks elsewhere see text from the very
        // first start.
        if (getStatusText().isEmpty()) {
            setStatusText(getString(R.string.Connecting))
        }

        if (!isConnectionError()) {
            setStatusText(getStatusText())
        }

        // The permission and auth chain restarts on every onStart, because onStart calls this each
        // time.
        checkPermissionsThenAuth()
    }

    /**
     * A null result counts as a failed round. Any non-null result resets the retry counter.
     */
    private fun handleAuthResult(authResult: AuthResult?) {
        if (authResult != null) {
            resetConnectionAttempts()
            when {
                !authResult.message.isNullOrEmpty() -> {
                    // A message is ignored and main opens only when an update URL is present and
                    // the user is authorized. Otherwise a dialog shows it. Example: a message with
                    // an empty URL and authorized true gives code 40.
                    if (!authResult.updateUrl.isNullOrEmpty() && authResult.authorized.isTrue()) {
                        openMain(authResult.flags?.openAddressSearch.isTrue())
                    } else {
                        showConnectionError(authResult.message,
                            authResult.updateUrl,
                            authResult.authorized.isTrue())
                    }
                }
                else -> {
                    if (authResult.authorized.isTrue()) {
                        openMain(authResult.flags?.openAddressSearch.isTrue())
                    } else {
                        openLogin()
                    }
                }
            }
            return
        }
        retryConnection()
    }

    /**
     * Attempts 1 and 2 show "Connecting" then "Reconnecting" and retry after 2000 ms. The third
     * resets the counter and, with a network, shows the code-30 dialog. Without a network it
     * follows the disconnect path, so reconnecting restarts the flow.
     */
    private fun retryConnection() {
        connectionAttempts++
        when (connectionAttempts) {
            1 -> setStatusText(getString(R.string.Connecting))
            else -> setStatusText(getString(R.string.Reconnecting))
        }
        if (connectionAttempts < 3) {
            scheduleNavigation(2000L)
        } else {
            connectionAttempts = 0
            if (networkMonitor.isConnected()) {
                showConnectionError("", null, false)
            } else {
                onConnectionChanged(false)
            }
        }
    }

    private fun resetConnectionAttempts() {
        connectionAttempts = 0
    }

    /**
     * Resets the counter and retries immediately, replacing any pending delayed retry.
     */
    private fun restartConnection() {
        resetConnectionAttempts()
        setStatusText(getString(R.string.Connecting))
        scheduleNavigation(0)
    }

    /**
     * An empty message gives the generic dialog with only a try-again button and code 30. A
     * non-empty message gets a code that the click callbacks route on.
     */
    private fun showConnectionError(errorMsg: String?, updateUrl: String?, forceUpdate: Boolean) {
        hideConnectionLoader()
        if (errorMsg.isNullOrEmpty()) {
            showDialog(0,
                R.string.LoginConnectionErrorMsg,
                false,
                R.string.try_again,
                0,
                0,
                30)
        } else {
            val hasUpdateUrl = !updateUrl.isNullOrEmpty()
            // Example: forceUpdate false with a URL gives 60, false without a URL gives 50, and
            // true gives 40. handleAuthResult passes the authorized flag here, so 40 means
            // authorized and OK opens main.
            val action = if (!forceUpdate && hasUpdateUrl) {
                60
            } else if (!forceUpdate) {
                50
            } else {
                40
            }
            showMessageDialog(null,
                errorMsg,
                false,
                getString(R.string.Ok),
                null,
                if (hasUpdateUrl) getString(R.string.open_update_link) else null,
                action)
        }
    }

    private fun setStatusText(text: String) {
        binding.statusText.text = text
        // While an error dialog is up, the text still changes but the loader fades out.
        val error = isConnectionError()
        if (error) {
            hideConnectionLoader()
        } else {
            // A running fade-out is cancelled so the fade-in below is not overridden.
            if (hidingStatus) {
                binding.statusLayout.animate()?.cancel()
                hidingStatus = false
            }

            // showingStatus stays true until the whole chain finishes, so repeated calls do not
            // restart the fade.
            if (!showingStatus) {
                if (binding.statusText.alpha == 1f && binding.statusCircularProgress.alpha == 1f) {
                    // Text and progress are already shown, only the container needs to fade in
                    if (binding.statusLayout.alpha != 1f) {
                        binding.statusLayout.animate()?.cancel()
                        showingStatus = true

                        binding.statusLayout.animate()
                            ?.alpha(1f)
                            ?.setDuration(300L)
                            ?.setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    showingStatus = false
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    showingStatus = false
                                }
                            })
                            ?.start()
                    }
                } else {
                    binding.statusText.animate()?.cancel()
                    showingStatus = true

                    // The first reveal waits 5000 ms before fading the text in over 700 ms. Quick
                    // connections therefore never show the status. The progress indicator follows
                    // over 350 ms.
                    binding.statusText.animate()
                        ?.setDuration(700L)
                        ?.alpha(1f)
                        ?.setStartDelay(5000L)
                        ?.setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                if (binding.statusCircularProgress.alpha != 1f) {
                                    binding.statusCircularProgress.animate()
                                        ?.setDuration(350L)
                                        ?.alpha(1f)
                                        ?.setListener(object : AnimatorListenerAdapter() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                showingStatus = false
                                            }

                                            override fun onAnimationCancel(animation: Animator) {
                                                showingStatus = false
                                            }
                                        })
                                        ?.start()
                                } else {
                                    showingStatus = false
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                showingStatus = false
                            }
                        })
                }
            }
        }
    }

    private fun startAuth() {
        // An existing result is handled directly. If auto-location is on, location is granted and
        // the account has no city, a location fix is fetched first. Otherwise navigation runs now
        // unless an error dialog is up.
        if (splashPresenter.hasAuthResult()) {
            onAuthCompleted()
        } else if (permissionPrefs.isAutoLocationEnabled() && locationPermission.isGranted(this) && authManager.account.city == null) {
            askLocation()
        } else {
            if (!isConnectionError()) {
                scheduleNavigation(0)
            }
        }
    }

    private fun setupWindow() {
        // Runs before super.onCreate so the flags apply before the content is set. The layout
        // extends behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = getWindow()
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Dark icons are used on a light theme. The navigation bar flag exists only from API
            // 26.
            if (!ThemeProvider.getInstance().isDarkTheme()) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
            // Clears both translucent flags by ANDing with the inverted mask, leaving the other
            // flags unchanged.
            window.attributes.flags = window.attributes.flags and
                    (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION).inv()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is ignored. Whether or not the user fixed the settings, the flow
        // continues without prompting again.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS_RESULT) {
            needsPermissionCheck = false

            startAuth()
        }
    }

    override fun onLocationStateChanged(state: LocationState, data: Any?) {
        // Other states are ignored. When updates stop, listening ends and navigation runs at once.
        if (state == LocationState.STOPPED) {
            locationManager.removeListener(this)
            if (!isConnectionError()) {
                scheduleNavigation(0)
            }
        }
    }

    override fun onLocationUpdated(location: Location?) {
        // Every update reschedules, so the latest call decides the delay.
        if (!isConnectionError()) {
            scheduleNavigation(if (location == null) 1000L else 0L)
        }
    }

    override fun onBackPressed() {
        splashScreenAnalytics.trackBackPressed()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindow()

        super.onCreate(savedInstanceState)

        (splashPresenter as Presenter<SplashView>).attach(this, this)

        binding = SplashBinding.inflate(layoutInflater)
        val view = binding.root

        // When content setup fails, onCreate ends here and the install referrer is not read.
        if (!setupContentView(view)) return

        if (PriravikApplication.isTestRun()) {
            ViewUtils.hide(binding.statusText)
        }

        if (AppUtils.isBrandedApp()) {
            binding.logo.setImageResource(splashPresenter.getLogoRes())
        }

        binding.statusLayout.let {
            ViewUtils.applyInsets(it) {}
        }

        setToolbarEnabled(false)
        setBackEnabled(false)
        setOfflineModeEnabled(false)

        splashPresenter.saveLaunchIntent(intent)
        splashScreenAnalytics.trackOpen(intent)

        FontManager.setRegular(binding.statusText)

        connectionAttempts = 0
        connectionLost = false

        // The debug entry is wired only when debug is enabled.
        if (AppConfig.getInstance().isDebugEnabled()) {
            // Eight quick taps on the splash open the debug screen
            val connectClickListener = object : View.OnClickListener {
                private var count: Int = 0
                private var lastTimeMs: Long = 0

                // The first tap starts a sequence. A gap over 800 ms resets to 0 without counting
                // that tap, and the eighth tap in a sequence opens the debug screen. Example: taps
                // 500 ms apart open it on the eighth.
                override fun onClick(view: View) {
                    when {
                        count == 0 -> {
                            count = 1
                            lastTimeMs = System.currentTimeMillis()
                        }
                        System.currentTimeMillis() - lastTimeMs > 800L -> {
                            count = 0
                            lastTimeMs = 0
                        }
                        else -> {
                            lastTimeMs = System.currentTimeMillis()
                            count++
                            if (count == 8) {
                                count = 0
                                lastTimeMs = 0
                                DebugActivity.start(this@SplashScreen)
                            }
                        }
                    }
                }
            }

            // Attached only if contentLayout is already visible at this point.
            if (binding.contentLayout.visibility == View.VISIBLE) {
                binding.contentLayout.isFocusable = true
                binding.contentLayout.isClickable = true
                binding.contentLayout.setOnClickListener(connectClickListener)
            }
        }

        readInstallReferrer()
    }

    override fun onDialogDismissed(errorCode: Int) {
        super.onDialogDismissed(errorCode)
        // A -14 dismissal restarts the connection. Dismissing 30/40/50 reapplies the same status
        // text, which fades the status back in. A 60 dismissal does nothing.
        when (errorCode) {
            -14 -> {
                restartConnection()
            }
            30, 40, 50 -> setStatusText(getStatusText())
        }
    }

    override fun isAuthRequired(): Boolean = false

    override fun onNeutralClick(errorCode: Int) {
        super.onNeutralClick(errorCode)
        // For 60, an empty URL or a URL that openUrl reports as opened restarts the connection. A
        // failed open goes to login instead.
        when (errorCode) {
            30, 40, 50 -> restartConnection()
            60 -> {
                val updateUrl = authManager.authResult?.updateUrl
                if (updateUrl.isNullOrEmpty() || openUrl(updateUrl)) {
                    restartConnection()
                } else {
                    openLogin()
                }
            }
        }
    }

    override fun onNegativeClick(errorCode: Int) {
        super.onNegativeClick(errorCode)
        // -17 closes the splash. 30/40/50 only bring the status back.
        when (errorCode) {
            -17 -> {
                finish()
            }
            30, 40, 50 -> setStatusText(getStatusText())
        }
    }

    override fun onPositiveClick(errorCode: Int) {
        super.onPositiveClick(errorCode)
        // -17, -14 and 30 retry at once. 40 opens main using loginFlags. 50 and 60 open login.
        when (errorCode) {
            -17,
            -14,
            30
            -> restartConnection()
            40 -> {
                val loginResponse = authManager.loginFlags
                openMain(loginResponse?.openAddressSearch.isTrue())
            }
            50, 60 -> {
                openLogin()
            }
        }
    }

    override fun initViews() {}

    override fun onConnectionChanged(connected: Boolean) {
        // Runs on this screen's coroutine context. A drop hides the loader and marks the loss, and
        // only the first reconnect after a loss restarts the flow.
        launch(coroutineContext) {
            super.onConnectionChanged(connected)
            if (connected) {
                if (connectionLost) {
                    connectionLost = false
                    restartConnection()
                }
            } else {
                hideConnectionLoader()
                connectionLost = true
            }
        }
    }

    override fun onAuthCompleted() {
        super.onAuthCompleted()
        // authResult may be null, in which case handleAuthResult counts a failed round and
        // retries.
        handleAuthResult(authManager.authResult)
    }

    /**
     * The snackbar is anchored above the status area only when the progress indicator is fully
     * visible, so it does not cover it. If the factory returns null, the base snackbar is used.
     */
    override fun createSnackbar(text: String, duration: Int): Snackbar? {
        val snackbar = SnackbarFactory.make(binding.statusLayout, text, duration)
        return if (snackbar != null) {
            if (ViewUtils.isVisible(binding.statusCircularProgress)
                && binding.statusCircularProgress.alpha == 1F
            ) {
                snackbar.setAnchorView(binding.statusLayout)
            }
            snackbar
        } else {
            super.createSnackbar(text, duration)
        }
    }

    override fun setupToolbar() {}

    override fun onStart() {
        super.onStart()

        // Only the first start, with both logos hidden, runs the background and custom logo setup.
        // Later starts skip it.
        if (!ViewUtils.isVisible(binding.logo) && !ViewUtils.isVisible(binding.customLogoContainer)) {
            ViewUtils.show(binding.logo)

            animateBackgroundColor()

            // The config pairs the bitmap with the settings. The container starts transparent.
            // Waiting for layout makes the sizes below real.
            splashPresenter.loadCustomSplash { config ->
                if (config == null) return@loadCustomSplash

                binding.customLogo.setImageBitmap(config.first)
                binding.customLogoContainer.alpha = 0f
                ViewUtils.show(binding.customLogoContainer)

                val layout = binding.contentLayout

                layout.doOnLayout {
                    when (config.second?.animationType) {
                        // Fades the default logo out over 250 ms. The end action stamps
                        // splashStartTime and runs any parked navigation.
                        CustomSplashSettings.AnimationType.DEFAULT -> {
                            customSplashShown = true
                            binding.logo.animate()
                                .alpha(0f)
                                .setDuration(250L)
                                .withEndAction {
                                    customSplashShown = false
                                    splashStartTime = System.currentTimeMillis()
                                    deferredAction?.invoke()
                                }
                                .start()
                        }
                        CustomSplashSettings.AnimationType.TRANSLATE_TOP -> {
                            customSplashShown = true

                            val insets = ViewCompat.getRootWindowInsets(binding.logo)
                                ?.getInsets(WindowInsetsCompat.Type.systemBars())
                            val systemInset = insets?.top ?: 0

                            binding.customLogoContainer.apply {
                                // The container gets the height left after the logo, the status
                                // area, the top inset and a 32 dp margin. Example at 3x:
                                // 2400−300−200−80−96 = 1724 px.
                                layoutParams.height =
                                    layout.measuredHeight - binding.logo.measuredHeight - binding.statusLayout.measuredHeight - systemInset - DimensionUtils.dpToPx(
                                        this@SplashScreen, 32)
                                requestLayout()
                            }

                            // Moves the logo up until its top sits 16 dp below the top inset. It
                            // is clamped to 0 so it never moves down. Example: top 1050, 16 dp =
                            // 48 and inset 80 give −922.
                            var translateTo =
                                -1f * (binding.logo.top - DimensionUtils.dpToPx(this@SplashScreen, 16) - systemInset)
                            if (translateTo >= 0) {
                                translateTo = 0f
                            }

                            binding.logo.animate()
                                .translationY(translateTo)
                                .setStartDelay(200L)
                                .setDuration(450L)
                                .setInterpolator(FastOutSlowInInterpolator())
                                .withEndAction {
                                    customSplashShown = false
                                    splashStartTime = System.currentTimeMillis()
                                    deferredAction?.invoke()
                                }
                                .start()
                        }
                        else -> {}
                    }
                }
            }
        }

        startLoading()

        // Replays the last navigation when the screen returns, subject to the same
        // minimum-duration wait.
        pendingAction?.let {
            runWhenReady(it)
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the splash once the next screen fully covers it.
        if (finishOnResume) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also closes it when the user comes back before onStop fired.
        if (finishOnResume) {
            finish()
        }
    }

    override fun onError(exception: Exception?) {
        super.onError(exception)

        // An AuthException marks the splash to close and routes its result like a normal one. Any
        // other error counts as a failed round.
        when (exception) {
            is AuthException -> {
                finishOnResume = true
                handleAuthResult(exception.authResult)
            }
            is PingRedirectException -> {
                // The redirect opens only if some app resolves it. The code -17 dialog is shown
                // either way, where Yes retries and No closes.
                val destinationUrl = exception.redirectUrl
                if (!destinationUrl.isNullOrEmpty()) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl)).run {
                        if (resolveActivity(packageManager) != null) {
                            startActivity(this)
                        }
                    }
                }
                showDialog(0,
                    R.string.no_internet_access,
                    false,
                    R.string.Yes,
                    R.string.No,
                    0,
                    -17)
            }
            else -> retryConnection()
        }
    }

    override fun onDestroy() {
        // Stops location updates, pending posts, the wait job and the stored navigation, so
        // nothing navigates after destruction.
        splashScreenAnalytics.trackClose(this)
        locationManager.removeListener(this)
        handler.removeCallbacksAndMessages(null)
        launchJob?.cancel()
        pendingAction = null
        super.onDestroy()
    }
}
