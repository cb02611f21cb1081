/*
 * Base for the app's screens: it applies the stored locale before creation, attaches the shared
 * auth presenter, lets each screen bind its dependencies, and runs application setup on the first
 * creation in the process. A Job made in onCreate and cancelled in onDestroy backs a main-thread
 * coroutine scope whose failures reach onException, where a RestartAppException relaunches the
 * app. onStart and onStop forward to the auth presenter and add or remove the activity as a socket
 * message handler. Layouts are set through setContentViewSafely, which styles the navigation bar
 * on success and finishes or restarts on failure.
 */
package com.priravik.priravik.feature.core

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import auth.AppController
import auth.AuthView
import app.account.storage.PictureCache
import app.account.storage.UserPreferencesCache
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.priravik.base.R
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.api.ApiClient
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.exceptions.RestartAppException
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.feature.splash.SplashScreen
import com.priravik.priravik.struct.City
import com.google.android.play.core.splitcompat.SplitCompat as ContextInstaller
import app.data.LocalDataStore
import debug.DebugManagerWrapper
import errors.ReportedException
import app.ui.FontManager
import api.hosts.HostManager
import interactors.ProfileAnalyticsContract
import app.interactor.PushMessageInteractor
import interactors.SettingsInteractor
import app.interactor.SocketMessagesInteractor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import location.LocationCenter
import cache.MemoryCache
import network.NetworkManager
import preferences.AppPreferences
import strings.RemoteStringManager
import utils.LocaleSettings.LocaleSettingsHolder
import utils.NotificationCenter
import utils.ThreadUtils
import app.extensions.ViewUtils

abstract class BaseActivity: AppCompatActivity(), AuthView, ProfileAnalyticsContract {

    companion object Holder {

        /** The request code of the location permission (the one BaseActivity2 asks with). */
        const val locationRequestCode = 103

        /**
         * Shared by every instance in the process: it starts true and the first onCreate clears
         * it, so initDependencies runs once per process, not once per screen.
         */
        private var appInitialized = true
    }

    lateinit var mWebSocketService: WebSocketService

    lateinit var userPreferencesCache: UserPreferencesCache
    lateinit var mNotificationCenter: NotificationCenter
    lateinit var mNewLocalDataSource: LocalDataStore
    lateinit var mNetworkManager: NetworkManager

    lateinit var socketMessagesInteractor: SocketMessagesInteractor
    lateinit var notificationsInteractor: PushMessageInteractor
    lateinit var pictureCache: PictureCache
    lateinit var memoryCache: MemoryCache
    lateinit var apiClient: ApiClient
    lateinit var hostManager: HostManager
    lateinit var mPrefs: AppPreferences

    lateinit var authPresenter: AppController
    lateinit var settingsInteractor: SettingsInteractor
    lateinit var locationCenter: LocationCenter
    lateinit var debugManagerWrapper: DebugManagerWrapper

    lateinit var remoteStringManager: RemoteStringManager

    private class ExceptionHandler(key: CoroutineExceptionHandler.Key, private val activity: BaseActivity) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            activity.handleCoroutineError(context, exception)
        }
    }

    /**
     * Parent of each coroutine launched in this scope; jobActive records that onCreate created it,
     * so onDestroy never touches an unset lateinit.
     */
    private lateinit var job: Job
    private var jobActive = false

    /**
     * Prints the failure, then posts it to the main thread for onException. A
     * CancellationException is rethrown into the catch below, so it is recorded to Crashlytics as
     * a ReportedException instead of reaching onException.
     */
    private fun handleCoroutineError(context: CoroutineContext, e: Throwable) {
        try {
            e.printStackTrace()

            if (e is CancellationException) {
                throw e
            }
            val activity = this
            runOnUiThread(Runnable { reportException(activity, e) })
        } catch (t: Throwable) {
            val er = ReportedException(javaClass.name, t)
            try {
                FirebaseCrashlytics.getInstance().recordException(er)
            } catch (t2: Throwable) {
                t2.printStackTrace()
            }
        }
    }

    /**
     * An Error becomes null through the safe cast, and anything onException throws is swallowed by
     * runCatching.
     */
    private fun reportException(activity: BaseActivity, throwable: Throwable) {
        runCatching {
            activity.onException((throwable as? Exception))
        }
    }

    override val hostContext: Context?
        get() = this

    /**
     * Passed to the auth presenter in onStart; onCreate resets it to true and setRefreshOnStart
     * changes it for the next start.
     */
    private var refreshOnStart = true
    private var isReady = false

    /**
     * Acts only on RestartAppException while the tracking service is not running: the whole task
     * is finished and the launcher intent is started in a new task; with no launch intent nothing
     * happens.
     */
    override fun onException(e: Exception?) {
        if (e is RestartAppException) {
            if (!TrackingService.isRunning(
                    applicationContext
                )
            ) {
                val acty = this
                val packageManager = acty.packageManager
                val intent = packageManager.getLaunchIntentForPackage(acty.packageName)
                if (intent != null) {
                    ActivityCompat.finishAffinity(this)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
        }
    }

    override val isAlive: Boolean
        get() = !isFinishing && !isDestroyed

    open fun isNavBarTinted(): Boolean {
        return true
    }

    open fun shouldRegisterApp(): Boolean {
        return true
    }

    open fun isReady(): Boolean {
        return isReady
    }

    /**
     * Wraps the base context with the stored locale before resources are read, then installs
     * split-compat so resources from installed split modules can be loaded.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(ThreadUtils.applyLocale(base, LocaleSettingsHolder.getInstance().getLocale()))
        ContextInstaller.install(this)
    }

    /**
     * Runs only on API 27 and later outside multi-window mode; runCatching swallows failures and
     * the early return skips a finishing or destroyed activity.
     */
    protected fun applyNavBarStyle() {
        runCatching {
            if (!isAlive) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !isInMultiWindowMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window?.apply {
                        // Tinted screens get the divider color; untinted ones reuse the bar's own
                        // color so the divider blends in, or transparent when getWindow() returns
                        // null.
                        navigationBarDividerColor = if (isNavBarTinted()) ContextCompat.getColor(
                            this@BaseActivity,
                            R.color.BlackDivider
                        ) else getWindow()?.navigationBarColor ?: Color.TRANSPARENT
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // Without a divider color the navigation bar gets a separate shadow view
                    var shadowView =
                        findViewById<View?>(android.R.id.content)?.findViewById<View?>(
                            R.id.vNavBarShadow
                        )
                    // Only API 27 reaches here: a tinted screen reuses or inflates the
                    // vNavBarShadow view, adds it to the content frame pinned to the bottom; an
                    // untinted one hides it.
                    if (isNavBarTinted()) {
                        if (shadowView == null) {
                            shadowView = LayoutInflater.from(this).inflate(
                                R.layout.view_nav_bar_shadow, (findViewById<View?>(android.R.id.content)) as? ViewGroup, false
                            )
                            (findViewById<View?>(android.R.id.content) as? ViewGroup)?.addView(shadowView)
                            (shadowView?.layoutParams as? FrameLayout.LayoutParams)?.gravity =
                                Gravity.BOTTOM
                            shadowView?.requestLayout()
                        }
                        // The shadow is colored only below API 30 when the window uses
                        // FLAG_LAYOUT_NO_LIMITS; otherwise it gets 0, a fully transparent ARGB
                        // color.
                        val re =
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    (window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0
                        ViewUtils.setShadowColor(shadowView, if (re) ThreadUtils.getNavBarShadowColor(this) else 0)
                        ViewUtils.show(shadowView)
                    } else {
                        ViewUtils.hide(shadowView)
                    }
                }
            }
        }
    }

    /**
     * Starts SplashScreen with the restart_application extra in a fresh task that clears the old
     * one, using the application context so callers may finish this activity first, as
     * setContentViewSafely does.
     */
    fun restartApplication() {
        authPresenter.setAuthEnabled(false)
        val intent = Intent(PriravikApplication.context, SplashScreen::class.java)
        intent.putExtra("restart_application", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        PriravikApplication.context.startActivity(intent)
        FontManager.loadFonts(PriravikApplication.context)

        TrackingService.stop(PriravikApplication.context)
    }

    override fun onCitySelected(city: City, isGPS: Boolean) {}

    override fun onAction(action: String, uri: Uri?) {
    }

    override fun onMessage(message: Any): Boolean {
        return false
    }

    override fun onMessageLink(message: String, link: String): Boolean {
        return false
    }

    override fun onCleared() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val locale = LocaleSettingsHolder.getInstance().getLocale()
        // Applied again before super.onCreate so views created during creation see the locale.
        ThreadUtils.applyLocale(this, locale)
        super.onCreate(savedInstanceState)
        (authPresenter as Presenter<AuthView>).attach(this, this)
        // Runs before the job exists, so launching a coroutine in this scope from bindInteractor
        // reads the unset job and throws.
        bindInteractor()

        if (shouldRegisterApp()) {
            PriravikApplication.updateActivityName(this)
        }

        job = Job()
        jobActive = true

        refreshOnStart = true
        isReady = true
        if (appInitialized) {
            appInitialized = false
            (applicationContext as? PriravikApplication)?.initDependencies()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (jobActive) {
            // Cancels every coroutine still running in this scope so none resumes on a destroyed
            // activity.
            job.cancel()
        }
    }

    override fun onStart() {
        super.onStart()
        authPresenter.onActivityStart(refreshOnStart)
        // Socket messages are handled only between onStart and onStop.
        socketMessagesInteractor.addHandler(this)
    }

    override fun onStop() {
        super.onStop()
        authPresenter.onActivityStop()
        socketMessagesInteractor.removeHandler(this)
    }

    /**
     * Each read builds a new context on the same job: work runs on the main thread, dies with the
     * job and reports failures through handleCoroutineError.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main + ExceptionHandler(
            CoroutineExceptionHandler.Key,
            this
        )

    open fun setRefreshOnStart(v: Boolean) {
        refreshOnStart = v
    }

    open fun setReady(w: Boolean) {
        isReady = w
    }

    /** Screens take their own dependencies here; onCreate calls it before the screen's own code. */
    open fun bindInteractor() {}

    private var swipeView: View? = null

    /** The view holding the screen's content (screens pad it); the content view's child unless set. */
    val contentSwipe: View? get() = swipeView ?: findViewById<ViewGroup?>(android.R.id.content)?.getChildAt(0)

    fun setContentSwipe(view: View?) { swipeView = view }

    /**
     * On success the navigation bar is styled and true returned. On the first failure in the
     * process isLaunchDone is set and the whole task restarts via the splash screen; once it is
     * true only this screen finishes. Example: a layout error during launch restarts the app, the
     * same error afterwards closes just this screen; both return false so callers stop setup.
     */
    open fun setContentViewSafely(layoutResID: Int): Boolean {
        var result = true
        try {
            setContentView(layoutResID)
        } catch (th: Throwable) {
            th.printStackTrace()
            if (PriravikApplication.isLaunchDone) {
                finish()
            } else {
                PriravikApplication.isLaunchDone = true
                ActivityCompat.finishAffinity(this)
                this.restartApplication()
            }
            result = false
        }
        if (result) {
            applyNavBarStyle()
        }
        return result
    }

    /**
     * Same recovery as the layout-id variant, for a view built in code.
     */
    open fun setContentViewSafely(layoutView: View): Boolean {
        var result = true
        try {
            setContentView(layoutView)
        } catch (th: Throwable) {
            th.printStackTrace()
            if (PriravikApplication.isLaunchDone) {
                finish()
            } else {
                PriravikApplication.isLaunchDone = true
                ActivityCompat.finishAffinity(this)
                this.restartApplication()
            }
            result = false
        }
        if (result) {
            applyNavBarStyle()
        }
        return result
    }
}
