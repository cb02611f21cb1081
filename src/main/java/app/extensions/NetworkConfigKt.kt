/*
 * These helpers set up the HTTP client. One installs a DNS-over-HTTPS server provider that reads
 * from remote config. The other adds body logging interceptors only when AppComponent reports
 * debug enabled.
 */
package app.extensions

import com.google.gson.Gson
import com.priravik.tools.remoteconfig.RemoteConfigManager
import com.priravik.priravik.api.ToggleLoggingInterceptor
import config.AppComponent
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.doh.DnsServer
import okhttp3.doh.PublicDohMultiply
import okhttp3.logging.HttpLoggingInterceptor

fun PublicDohMultiply.applyDnsServers(remoteConfigManager: RemoteConfigManager): PublicDohMultiply = apply {
    dnsServerProvider = {
        remoteConfigManager.getCachedString("dns_servers")?.let { dnsServers ->
            val servers = runCatching {
                // Malformed JSON becomes an empty list. A missing key or a null parse result also
                // ends in emptyList through the elvis.
                Gson().fromJson<List<String>>(dnsServers, DnsServerListToken().type)
            }.getOrElse { emptyList() }

            servers?.map {
                DnsServer(it.toHttpUrl())
            }
        } ?: emptyList()
    }
}

fun OkHttpClient.Builder.addLoggingInterceptors(chuckInterceptorWrapper: ToggleLoggingInterceptor): OkHttpClient.Builder {
    // Both are network interceptors, so they see each request as sent on the wire. Otherwise the
    // builder is returned unchanged.
    if (AppComponent.isDebugEnabled()) {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            this.level = HttpLoggingInterceptor.Level.BODY
        }

        this.addNetworkInterceptor(loggingInterceptor)
        this.addNetworkInterceptor(chuckInterceptorWrapper)
    }

    return this
}
