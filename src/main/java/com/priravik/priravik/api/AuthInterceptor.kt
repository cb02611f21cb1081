package com.priravik.priravik.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import java.security.MessageDigest

/**
 * Signs each request of a signed-in account: adds `phone` and `sig`, the SHA-256 hex of
 * "phone:authKey:path", so the auth key itself never travels. Reads the account that
 * AccountStorage keeps, on each request, so a login or logout applies at once.
 */
class AuthInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val prefs = context.getSharedPreferences("priravik_account", Context.MODE_PRIVATE)
        val phone = prefs.getString("phone", null)
        val authKey = prefs.getString("authKey", null)
        if (phone.isNullOrEmpty() || authKey.isNullOrEmpty()) return chain.proceed(request)
        val url = request.url.newBuilder()
            .setQueryParameter("phone", phone)
            .setQueryParameter("sig", sign(phone, authKey, request.url.encodedPath))
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        fun sign(phone: String, authKey: String, path: String): String =
            MessageDigest.getInstance("SHA-256").digest("$phone:$authKey:$path".toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
