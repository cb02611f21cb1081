package com.priravik.priravik.api

import android.content.Context
import api.hosts.CommonApi
import api.hosts.HostManagerImpl
import api.hosts.RcHostsReceiver
import app.account.storage.AccountStorage
import app.analytics.SocketAnalytics
import app.data.AuthDataRepositoryImpl
import app.data.JsonConfig
import app.di3.NetworkModule
import app.interactor.AuctionInteractor
import app.interactor.AuthRepositoryImpl
import app.interactor.TripsInteractor
import app.interactor.WebSocketInteractorImpl
import app.model.Trip
import app.storage.HelloDataSource
import app.storage.HelloWrapper
import com.priravik.priravik.feature.voip.VoIpInteractor
import debug.DebugManagerWrapper
import location.LocationCenter
import preferences.AppPreferences
import server.StandInServer
import utils.NotificationCenter
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The stand-in server (one per test run, on a loopback port, the app pointed at it through
 * priravik.extraHosts) and the app's network and login objects built the way the app builds them.
 */
class StandIn(context: Context) {

    companion object {
        val server = StandInServer()
        private val baseUrl = server.start().also { System.setProperty("priravik.extraHosts", it) }
    }

    /** What reached the trips store: each saveTrips call's list. */
    val savedTrips = CopyOnWriteArrayList<List<Trip>>()

    private val debug = DebugManagerWrapper()
    private val logging = NetworkModule.createChuckInterceptorWrapper(context, debug)
    private val okHttp = NetworkModule.createOkHttpClient(logging)
    private val headers = NetworkModule.createCommonInterceptor(context)
    private val remoteConfig = NetworkModule.createRemoteConfigManager(debug)
    private val resolver = PriorityDnsResolver()
    private val jsonConfig = JsonConfig().apply { configure(NotificationCenter(context)) }
    val accountStorage = AccountStorage(context, debug)
    private val hostManager = HostManagerImpl(
        context, debug, CommonApi(NetworkModule.createApiHttpClient(jsonConfig, logging)), AppPreferences(context),
        accountStorage, RcHostsReceiver(remoteConfig)
    )
    val api: PriravikApi = ApiClient(
        NetworkModule.createMainHttpClient(
            context, okHttp, debug, ParamsProvider(context, debug), jsonConfig, headers, PingInterceptor(hostManager),
            logging, remoteConfig, resolver
        ),
        hostManager, jsonConfig
    )

    // Until issue 7 brings TripsInteractorImpl, the trips store is one that records saveTrips.
    private val trips = stand<TripsInteractor> { name, args -> if (name == "saveTrips") savedTrips.add(@Suppress("UNCHECKED_CAST") (args[0] as List<Trip>)) }
    val webSocketService = WebSocketService(
        context, NetworkModule.createDohOkHttpClient(okHttp, headers, resolver, remoteConfig), debug,
        WebSocketInteractorImpl(NotificationCenter(context)), trips, stand<AuctionInteractor>(), LocationCenter(context),
        VoIpInteractor(), remoteConfig, logging, stand<SocketAnalytics>()
    )

    // Until issue 7 brings the Room database, the stored hello is kept in memory.
    val helloStore = MemoryHelloStore()
    val authData = AuthDataRepositoryImpl(api, accountStorage, helloStore)
    val auth = AuthRepositoryImpl(api, authData, webSocketService)

    /** An interface whose calls do nothing (and return null) but what [onCall] does. */
    private inline fun <reified T> stand(noinline onCall: (String, Array<Any?>) -> Unit = { _, _ -> }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            onCall(method.name, args ?: emptyArray())
            if (method.returnType == Boolean::class.javaPrimitiveType) false else if (method.name == "saveTrips") Unit else null
        } as T
}

class MemoryHelloStore : HelloDataSource {
    var hello: HelloWrapper? = null
    override suspend fun fetchHello() = hello
    override suspend fun saveHello(data: HelloWrapper) { hello = data }
    override suspend fun clearHello() { hello = null }
}
