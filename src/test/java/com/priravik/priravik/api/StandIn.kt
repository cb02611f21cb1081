package com.priravik.priravik.api

import android.content.Context
import app.di.BaseApplication
import server.StandInServer

/**
 * The stand-in server (one per test run, on a loopback port, the app pointed at it through
 * priravik.extraHosts) and the app's own objects, from the container the Application built.
 */
class StandIn(context: Context) {

    companion object {
        val server = StandInServer()
        private val baseUrl = server.start().also { System.setProperty("priravik.extraHosts", it) }
    }

    val graph = (context as BaseApplication).graph
    val api = graph.api
    val auth = graph.authRepository
    val authData = graph.authDataRepository
    val accountStorage = graph.accountStorage
    val webSocketService = graph.webSocketService
    val trips = graph.tripsInteractor
}
