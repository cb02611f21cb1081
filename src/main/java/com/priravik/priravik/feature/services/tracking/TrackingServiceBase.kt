package com.priravik.priravik.feature.services.tracking

import android.app.Service
import android.content.Context
import app.di.BaseApplication
import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.feature.core.ServiceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The tracking service's base: a Service that is its own coroutine scope (on the main thread,
 * cancelled in onDestroy) and hands out the app's objects the service works with.
 */
abstract class TrackingServiceBase : Service(), BaseViewContract {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override val isAlive: Boolean
        get() = isServiceRunning()

    override val hostContext: Context?
        get() = this

    private val graph get() = (application as BaseApplication).graph

    fun networkManager() = graph.networkManager

    fun notificationCenter() = graph.notificationCenter

    fun pictureCache() = graph.pictureCache

    /** The session: hello's answer (the socket's parameters), the user and the city. */
    fun dataProvider() = graph.authRepository

    fun webSocketService() = graph.webSocketService

    open fun isServiceRunning(): Boolean = ServiceUtils.isServiceRunning(this, javaClass)

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }
}
