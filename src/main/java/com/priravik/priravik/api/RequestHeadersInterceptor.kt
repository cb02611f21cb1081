/*
 * An OkHttp interceptor that clears four client headers from each request and then sets them again
 * from current app state before proceeding. User-Agent and X-Client-RequestTimeout are added only
 * when their constructor flags are true, while Dark-Theme and Url-Scheme are attempted on every
 * request. Each header is filled inside its own runCatching, so an exception from one source
 * leaves only that header missing and the request still goes out.
 */
package com.priravik.priravik.api

import android.content.Context
import config.AppComponent
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import utils.ThemeProvider
import utils.ThreadUtils

class RequestHeadersInterceptor(
    private val context: Context,
    private val userAgent: Boolean,
    private val readTimeout: Boolean
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val builder = request.newBuilder()

        // Removing first ensures that any value set by the caller is dropped whenever its source
        // fails or its flag is off.
        builder.removeHeader("User-Agent")
        builder.removeHeader("X-Client-RequestTimeout")
        builder.removeHeader("Dark-Theme")
        builder.removeHeader("Url-Scheme")

        runCatching {
            if(userAgent)
                builder.header("User-Agent", ThreadUtils.userAgent())
        }

        // Read timeout in whole seconds
        runCatching {
            if (readTimeout)
                // Integer division truncates: a 30000 ms read timeout gives "30", while 1500 ms
                // gives "1".
                builder.header("X-Client-RequestTimeout", (chain.readTimeoutMillis() / 1000).toString())
        }

        runCatching {
            builder.header("Dark-Theme", ThemeProvider.current().isDark.toString())
        }

        runCatching {
            builder.header("Url-Scheme", AppComponent.appInstance().scheme())
        }

        return chain.proceed(builder.build())
    }
}
