package com.priravik.priravik.api

import android.content.Context
import androidx.core.content.FileProvider
import app.di.BaseApplication
import server.StandInServer

/**
 * The stand-in server (one per test sandbox, on a loopback port, the app pointed at it through
 * priravik.extraHosts) and the app's own objects, from the container the Application built.
 */
class StandIn(context: Context) {

    companion object {
        val server = StandInServer()
        private val baseUrl = server.start()
    }

    // Each Robolectric sandbox (e.g. another graphics mode) has its own server: point the app at this one.
    init {
        System.setProperty("priravik.extraHosts", baseUrl)
        // FileProvider keeps the folders of the sandbox's first app for good; each test's app has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    val graph = (context as BaseApplication).graph
    val api = graph.api
    val auth = graph.authRepository
    val authData = graph.authDataRepository
    val accountStorage = graph.accountStorage
    val webSocketService = graph.webSocketService
    val trips = graph.tripsInteractor
}
