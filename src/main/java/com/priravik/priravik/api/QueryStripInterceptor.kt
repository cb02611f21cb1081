/*
 * An OkHttp interceptor that lets the request go out unchanged, then rewrites only the request
 * recorded on the returned response. Every key from ParamsProvider.queryParams(), along with
 * "sig", is removed from that recorded URL, so anything later reading response.request sees the
 * URL without these parameters.
 */
package com.priravik.priravik.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Removes the common query parameters and the signature from the request attached to the response.
 */
class QueryStripInterceptor(private val paramsProvider: ParamsProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The network call happens first, so the stripping below never affects what was actually
        // sent.
        val response: Response = chain.proceed(chain.request())

        val requestBuilder = response.request.newBuilder()
        val urlBuilder = response.request.url.newBuilder()

        for (k in paramsProvider.queryParams().keys) {
            urlBuilder.removeAllQueryParameters(k)
        }

        // Removed separately because it is not among the provider's keys.
        urlBuilder.removeAllQueryParameters("sig")

        return response
            .newBuilder()
            .request(requestBuilder.url(urlBuilder.build()).build())
            .build()
    }
}
