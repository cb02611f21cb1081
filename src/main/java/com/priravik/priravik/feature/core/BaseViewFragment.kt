/*
 * Fragment base for screens: it attaches the auth presenter in onCreate, keeps a main-thread
 * coroutine scope backed by a Job, and sends coroutine failures to onException, where a
 * RestartAppException relaunches the app. Work passed to runWhenStarted before onStart is queued
 * and launched as coroutines once the fragment starts. Destroying the view cancels and replaces
 * the Job and drops queued work; onDestroy cancels it for good.
 */
package com.priravik.priravik.feature.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ActivityCompat
import auth.AppController
import auth.AuthView
import app.account.storage.PictureCache
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.exceptions.RestartAppException
import com.priravik.priravik.feature.services.tracking.TrackingService
import com.priravik.priravik.struct.City
import com.priravik.tools.remoteconfig.RemoteConfigManager
import debug.DebugManagerWrapper
import errors.ReportedException
import java.util.Vector
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import location.LocationCenter
import network.NetworkManager
import strings.RemoteStringManager

open class BaseViewFragment : BaseHiltFragment(), AuthView {

    private class ExceptionHandler(key: CoroutineExceptionHandler.Key, private val fragment: BaseViewFragment) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            fragment.handleCoroutineError(context, exception)
        }
    }

    /**
     * Replaced in onDestroyView, so coroutines tied to an old view end while the fragment can keep
     * launching for its next view; jobActive guards use before onCreate.
     */
    private lateinit var coroutineJob: Job
    private var jobActive = false

    lateinit var webSocketService: WebSocketService
    lateinit var networkManager: NetworkManager
    lateinit var pictureCache: PictureCache

    lateinit var authPresenter: AppController
    lateinit var locationCenter: LocationCenter
    lateinit var debugManagerWrapper: DebugManagerWrapper

    lateinit var remoteStringManager: RemoteStringManager
    lateinit var remoteConfigManager: RemoteConfigManager

    private var started = false
    private var paused = true

    /**
     * Vector is synchronized, so tasks may be queued from other threads while onStart drains the
     * list.
     */
    private val delayedTasks = Vector<Runnable>()

    /**
     * Unlike the activity, calls onException directly; a CancellationException is rethrown into
     * the catch and recorded to Crashlytics instead.
     */
    private fun handleCoroutineError(context: CoroutineContext, e: Throwable) {
        try {
            e.printStackTrace()

            if (e is CancellationException) {
                throw e
            }
            onException((e as? Exception))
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
     * Runs at once while started; otherwise the task waits for the next onStart, or is dropped if
     * the view is destroyed first.
     */
    open fun runWhenStarted(run: Runnable) {
        if (started) {
            run.run()
        } else {
            delayedTasks.add(run)
        }
    }

    protected fun isStarted(): Boolean {
        return started
    }

    /**
     * Same restart path as the activity, but every step tolerates a detached fragment: with no
     * activity there is no intent and nothing happens.
     */
    override fun onException(e: Exception?) {
        if (e is RestartAppException) {
            if (!TrackingService.isRunning(
                    activity
                )
            ) {
                val acty = activity
                val packageManager = acty?.packageManager
                val intent = packageManager?.getLaunchIntentForPackage(activity?.packageName ?: "")
                if (intent != null) {
                    activity?.let { ActivityCompat.finishAffinity(it) }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * False once the fragment is detached, being removed, or its activity is finishing.
     */
    override val isAlive: Boolean
        get() = activity != null && activity?.isFinishing == false && isAdded && !this.isRemoving

    override val hostContext: Context?
        get() = context

    override fun onAction(action: String, uri: Uri?) {}

    override fun onMessageLink(message: String, link: String): Boolean {
        return false
    }

    override fun onCleared() {
    }

    override val coroutineContext: CoroutineContext
        get() = coroutineJob + Dispatchers.Main + ExceptionHandler(
            CoroutineExceptionHandler.Key,
            this
        )

    override fun onCitySelected(city: City, isGPS: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coroutineJob = Job()
        jobActive = true
        (authPresenter as Presenter<AuthView>).attach(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (jobActive) {
            coroutineJob.cancel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (jobActive) {
            coroutineJob.cancel()
            coroutineJob = Job()
        }
        // Pending tasks belong to the destroyed view, so they are discarded rather than run
        // against a new one.
        delayedTasks.clear()
    }

    /**
     * Each queued task is removed and launched on the main dispatcher, so it runs after onStart
     * returns; the check inside skips it if the fragment stopped or detached meanwhile.
     */
    override fun onStart() {
        super.onStart()
        started = true
        paused = false
        authPresenter.onActivityStart()
        val it = delayedTasks.listIterator()
        while (it.hasNext()) {
            val run = it.next()
            it.remove()
            launch(coroutineContext) {
                if (isAlive && isStarted()) {
                    run.run()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        started = false
        paused = true
        authPresenter.onActivityStop()
    }
}
