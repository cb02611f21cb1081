/*
 * An OkHttp interceptor that merges the map from ParamsProvider.queryParams() into each outgoing
 * request URL before passing it down the chain. A provider key is set only when the current URL
 * text does not already show that key right after a "?" or "&", so values placed by the caller
 * win. The provider is queried afresh on every request, and the rebuilt request keeps the original
 * method, headers and body.
 */
package com.priravik.priravik.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common query parameters that the URL does not already carry.
 */
class QueryParamsInjector(private val paramsProvider: ParamsProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val requestBuilder = request.newBuilder()

        val urlBuilder = request.url.newBuilder()

        // Example: for "/trips?lang=en" and provider keys lang and city, lang is skipped and city
        // is appended.
        for (entry in paramsProvider.queryParams().entries) {
            // The check reads the builder's text, so a key added earlier in this loop also counts
            // as present for later entries.
            if (!urlBuilder.toString().contains("?"+ entry.key) &&
                !urlBuilder.toString().contains("&"+ entry.key)
            ) {
                urlBuilder.setQueryParameter(entry.key, entry.value)
            }
        }

        return chain.proceed(requestBuilder
            .url(
                urlBuilder
                    .build()
            )
            .build())
    }
}
