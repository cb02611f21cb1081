/*
 * An OkHttp interceptor that routes each request through a LoggingInterceptor only while the
 * isEnabled callback returns true, and otherwise proceeds untouched.
 */
package com.priravik.priravik.api

import android.content.Context
import logging.LoggingInterceptor
import okhttp3.Interceptor
import okhttp3.Response

class ToggleLoggingInterceptor(context: Context, private val isEnabled: () -> Boolean) : Interceptor {

    val loggingInterceptor = LoggingInterceptor(context)

    /**
     * isEnabled is evaluated per request, so toggling it affects the next call without rebuilding
     * the client.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        if (isEnabled())
            loggingInterceptor.intercept(chain)
        else
            chain.proceed(chain.request())
}
