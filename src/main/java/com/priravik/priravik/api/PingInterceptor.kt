package com.priravik.priravik.api

import api.hosts.HostManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * When a request cannot reach its host, forgets the chosen host, so the next request pings the
 * known hosts again and moves to one that answers.
 */
class PingInterceptor(private val hostManager: HostManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: IOException) {
        hostManager.clearCachedHost()
        throw e
    }
}
