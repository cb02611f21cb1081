/*
 * Sets up the process once in onCreate: logging, the night-mode flag, notification channels,
 * Firebase, locale, theme, fonts, lifecycle watchers, and the AppsFlyer and Flurry SDKs when their
 * keys are set. The lateinit services are never assigned in this class, so they must be set before
 * onCreate reads them. The companion object holds process-wide state that other code reads: the
 * instance, the first activity's name, and the foreground and night-mode flags. initDependencies
 * is never called here; when it runs, it starts analytics, refreshes remote config on a main-scope
 * coroutine and sets the pending-notification flag from the first-run state.
 */
package com.priravik.priravik

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.analytics.CommonAnalytics
import app.data.SessionState
import app.ui.FontManager
import debug.DebugManagerWrapper
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.priravik.priravik.feature.preferences.AppIconManager
import com.priravik.tools.remoteconfig.RemoteConfigManager
import config.AppComponent as AppBuildConfiguration
import config.AppComponent
import utils.ActivityLifecycleAdapter
import utils.LocaleSettings
import utils.NotificationCenter
import common.NotificationChannelSetup
import utils.ThemeProvider
import utils.ThreadUtils
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.UUID

open class PriravikApplication : Application(), CoroutineScope {

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so launched coroutines run on the
     * main thread and one failing child does not cancel the others.
     */
    private val backgroundContext: CoroutineContext = MainScope().coroutineContext

    override val coroutineContext: CoroutineContext get() = backgroundContext

    companion object {
        @JvmStatic
        lateinit var context: PriravikApplication

        @JvmStatic
        var currentActivityName = ""
        var isForeground = false
        var isLaunchDone = false
        /**
         * Written only by this class, once in onCreate; it is not updated here when the
         * configuration changes later.
         */
        var isNightMode = false
            private set

        /** The app's container, as the older screens (bottom sheets) reach it. */
        @JvmStatic
        fun appComponent(): app.di.AppGraph = (context as app.di.BaseApplication).graph

        /** True when the app runs under the unit tests. */
        @JvmStatic
        fun isTestRun(): Boolean = runCatching { Class.forName("org.junit.Test") }.isSuccess

        /**
         * Callers can pass null, which is ignored.
         */
        @JvmStatic
        fun updateActivityName(activity: Activity?) {
            // Only the first name is kept; once the field is non-empty, every later call does
            // nothing.
            if (currentActivityName.isEmpty()) activity?.let { currentActivityName = it.localClassName }
        }

        /**
         * Reflects the first-run flag as it was when initDependencies last ran; it stays false
         * until then.
         */
        var hasPendingNotification = false
            private set
    }

    /**
     * Supplies the first-run, app-updated and seconds-since-last-start facts used in
     * initDependencies.
     */
    lateinit var appLaunchRepository: SessionState
    lateinit var commonAnalytics: CommonAnalytics
    lateinit var remoteConfigManager: RemoteConfigManager
    lateinit var notificationCenter: NotificationCenter

    lateinit var appCallbacks: DebugManagerWrapper

    /**
     * Same type as AppComponent, but this field supplies the debug flag for the log tree and both
     * SDK keys, so it must be set before onCreate starts.
     */
    lateinit var appBuildConfiguration: AppBuildConfiguration
    lateinit var appIconManager: AppIconManager

    /**
     * In non-debug builds no tree is planted here, so Timber calls go nowhere unless a tree is
     * planted elsewhere.
     */
    private fun plantLogTree() {
        if (appBuildConfiguration.isDebug) {
            Timber.plant(Timber.DebugTree())
        }
    }

    @Suppress("TooGenericExceptionCaught")
    protected fun initFirebase() {
        // Any failure is swallowed, so startup continues without Firebase. Crashlytics collects
        // only in non-debug builds.
        try {
            FirebaseApp.initializeApp(this)
            FirebaseCrashlytics.getInstance()
                .setCrashlyticsCollectionEnabled(!AppComponent.get().isDebug)
        } catch (t: Throwable) {
        }
    }

    protected fun initFlurry(apiKey: String) {
        // The user id and version name are only set when they are non-empty.
        val userId = ThreadUtils.getUserId(this)
        if (!userId.isNullOrEmpty()) {
            FlurryAgent.setUserId(userId)
        }
        val versionName = ThreadUtils.getVersionName()
        if (!versionName.isNullOrEmpty()) {
            FlurryAgent.setVersionName(versionName)
        }

        // A session continues if the app returns within 20 * 60 * 1000 = 1,200,000 ms (20
        // minutes).
        FlurryAgent.Builder()
            .withCaptureUncaughtExceptions(true)
            .withContinueSessionMillis(20 * 60 * 1000)
            .withLogEnabled(AppComponent.get().isDebug)
            .withLogLevel(Log.VERBOSE)
            .withIncludeBackgroundSessionsInMetrics(true)
            .withPerformanceMetrics(FlurryPerformance.NONE)
            .withSessionForceStart(true)
            .build(this, apiKey)

        FlurryAgent.setReportLocation(true)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can load during startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so the companion's users can see the instance during the rest of startup.
        context = this
        plantLogTree()

        // Masking keeps only the night bits. For example, a uiMode of 0x21 (night, normal type)
        // masks to 0x20, which is UI_MODE_NIGHT_YES and gives true. An undefined value falls to
        // else and gives false.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        isNightMode = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, we're using the light theme
            Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, we're using dark theme
            else -> false
        }

        // Notification channels exist only from API 26 (O) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelSetup.createChannels(this)
        }
        initFirebase()

        LocaleSettings.get().init(this)
        ThemeProvider.get().applyTo(this)

        FontManager.loadFonts(this)

        //Register lifecycle callback for collect first activity name
        runCatching {
            // The callback removes itself after the first onActivityCreated, so only the first
            // activity is recorded. A failure is printed rather than stopping onCreate.
            registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    updateActivityName(activity)
                    unregisterActivityLifecycleCallbacks(this)
                }
            })
        }.onFailure { it.printStackTrace() }

        // The process-level onStart and onStop fire when the app as a whole enters and leaves the
        // foreground; commonAnalytics must be assigned by then.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {

            @Override
            override fun onStart(owner: LifecycleOwner) {
                isForeground = true
                commonAnalytics.onSessionUp()
            }

            @Override
            override fun onStop(owner: LifecycleOwner) {
                isForeground = false
                commonAnalytics.onSessionFolded()
            }
        })
        // An empty key skips that SDK entirely; the same holds for Flurry below.
        appBuildConfiguration.appsFlyerKey.takeIf { it.isNotEmpty() }?.also { appsFlyerKey ->
            initAppsFlyer(appsFlyerKey)
        }

        appBuildConfiguration.flurryKey.takeIf { it.isNotEmpty() }?.also { flurryKey ->
            initFlurry(flurryKey)
        }
        appIconManager.updateIcon(this)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected fun initAppsFlyer(apiKey: String) {
        // A null or blank user id falls back to a random UUID, which is created anew each time
        // this runs.
        val customerUserId = ThreadUtils.getUserId(this).takeIf { !it.isNullOrBlank() }
            ?: UUID.randomUUID().toString()

        val appsFlyer = AppsFlyerLib.getInstance()

        val config = AppComponent.get()
        appsFlyer.setHost("", "appsflyersdk.com")
        appsFlyer.setCustomerUserId(customerUserId)
        // The customer id is passed as the Android ID data, and collection of the real Android ID
        // and IMEI is turned off.
        appsFlyer.setAndroidIdData(customerUserId)
        appsFlyer.setCollectAndroidID(false)
        appsFlyer.setCollectIMEI(false)
        if (config.isOutOfStore) appsFlyer.setOutOfStore(config.applicationId)
        if (config.isDebug) {
            appsFlyer.setDebugLog(true)
            appsFlyer.setLogLevel(AFLogger.LogLevel.INFO)
        }
        // This is 1,200 seconds, which matches the 20-minute Flurry session window.
        appsFlyer.setMinTimeBetweenSessions(20 * 60)
        // init must come before start.
        appsFlyer.init(apiKey, AppsFlyerInitListener(), this)
        appsFlyer.start(this)
    }

    open fun initDependencies() {
        commonAnalytics.init()
        commonAnalytics.logDeviceInfo(this)

        // The handler prints failures from the remote-config work instead of letting them reach
        // the default handler.
        launch(CoroutineErrorHandler(CoroutineExceptionHandler.Key)) {
            // 7.days.inWholeSeconds is 604,800. For example, a last start 700,000 s ago triggers a
            // reset, while one 600,000 s ago does not, unless the app was updated.
            if (appLaunchRepository.isAppUpdated ||
                appLaunchRepository.secondsSinceLastStart >= 7.days.inWholeSeconds
            ) {
                remoteConfigManager.resetRemoteConfig()
            }
            // The update runs after any reset, and the A/B tests are logged only after the update
            // returns.
            remoteConfigManager.updateRemoteConfig()
            commonAnalytics.logAbTests(this@PriravikApplication, remoteConfigManager)
        }

        // When called on the main thread, this line runs before the launched block starts, because
        // the block is dispatched to Dispatchers.Main.
        hasPendingNotification = appLaunchRepository.isFirstRun

        if (hasPendingNotification) {
            notificationCenter.initialize(this)
        }
    }
}
