/*
 * Builds the networking stack: Ktor HTTP clients on the OkHttp engine, a plain OkHttp client,
 * interceptors and a remote config manager. The main client and the DNS-over-HTTPS client both
 * resolve hostnames through PublicDohMultiply, configured from remote config and wrapped so that
 * lookup failures yield an empty address list. The main client adds a disk cache plus query, auth,
 * ping and header interceptors on top of a caller-supplied base client. Every Ktor client turns
 * redirects off at both the Ktor and OkHttp layers and sets expectSuccess off, so non-2xx
 * responses return to callers instead of throwing.
 */
package app.di3

import android.content.Context
import debug.DebugManagerWrapper
import com.priravik.priravik.api.AuthInterceptor
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.priravik.api.QueryParamsInjector
import com.priravik.priravik.api.QueryStripInterceptor
import com.priravik.priravik.api.RequestHeadersInterceptor
import com.priravik.priravik.api.ToggleLoggingInterceptor
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.captcha.CaptchaManager
import app.challenge.RemoteConfigDnsSource
import config.AppComponent
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import com.priravik.tools.remoteconfig.RemoteConfigManagerImpl
import app.data.JsonConfig
import okhttp3.Cache
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.doh.PublicDohMultiply
import app.extensions.addLoggingInterceptors
import app.extensions.applyDnsServers

object NetworkModule {

    fun createMainHttpClient(
        context: Context,
        baseOkHttp: OkHttpClient,
        debugManagerWrapper: DebugManagerWrapper,
        paramsProvider: ParamsProvider,
        gson: JsonConfig,
        commonInterceptor: RequestHeadersInterceptor,
        pingInterceptor: PingInterceptor,
        chuckInterceptorWrapper: ToggleLoggingInterceptor,
        remoteConfigManager: RemoteConfigManager,
        priorityDnsResolver: PriorityDnsResolver
    ): HttpClient = HttpClient(OkHttp) {
        followRedirects = false
        engine {
            // The config block below adjusts a builder copied from baseOkHttp, so the base
            // client's existing settings and interceptors carry over.
            preconfigured = baseOkHttp
            config {
                // 10 * 1024 * 1024 gives 10,485,760 bytes, computed in Int and then widened to
                // Long.
                val cacheSize = (10 * 1024 * 1024).toLong()
                val cache = Cache(File(context.cacheDir, "http_cache"), cacheSize)
                val okHttpClient = baseOkHttp.newBuilder().cache(cache).build()

                // DNS-over-HTTPS queries travel through the cached copy of the base client, not
                // through the interceptors added below.
                val dns = PublicDohMultiply(okHttpClient, priorityDnsResolver)
                    .applyDnsServers(remoteConfigManager)

                // Failed DNS-over-HTTPS lookups resolve to no addresses instead of throwing
                dns(object : Dns {
                    override fun lookup(hostname: String): List<InetAddress> {
                        // runCatching catches every Throwable, Errors included, so one failing
                        // lookup never escapes the resolver.
                        return runCatching {
                            dns.lookup(hostname)
                        }.getOrElse {
                            emptyList()
                        }
                    }
                })

                readTimeout(10, TimeUnit.SECONDS)
                // A null debug manager makes the comparison true, so the cache stays on unless the
                // manager explicitly reports it disabled.
                if (debugManagerWrapper.getDebugManager()?.isHttpCacheEnabled() != false) {
                    cache(cache)
                }
                followRedirects(false)
                followSslRedirects(false)
                retryOnConnectionFailure(true)
                // OkHttp runs network interceptors in the order they were added, so parameters are
                // stripped before new ones are injected. These interceptors are skipped for
                // responses served from the cache.
                addNetworkInterceptor(QueryStripInterceptor(paramsProvider))
                addNetworkInterceptor(QueryParamsInjector(paramsProvider))
                addNetworkInterceptor(AuthInterceptor(context))

                // Application interceptors run once per call, before the network interceptors, and
                // ping runs before the header interceptor.
                addInterceptor(pingInterceptor)
                addInterceptor(commonInterceptor)
                addLoggingInterceptors(chuckInterceptorWrapper)
            }
        }
        install(ContentNegotiation) { register(ContentType.Application.Json, gson.getConverter()) }
        expectSuccess = false
    }

    /**
     * The source is passed once as a current value and once as a reference bound to the component
     * instance that exists at this point.
     */
    fun createRemoteConfigManager(
        debugManagerWrapper: DebugManagerWrapper
    ): RemoteConfigManager =
        RemoteConfigManagerImpl(AppComponent.getInstance().remoteConfigSource(), debugManagerWrapper, AppComponent.getInstance()::remoteConfigSource)

    /**
     * Without a preconfigured client, the engine builds its own OkHttp client, with no cache,
     * custom DNS, or query and auth interceptors.
     */
    fun createApiHttpClient(
        gson: JsonConfig,
        chuckInterceptorWrapper: ToggleLoggingInterceptor,
    ): HttpClient = HttpClient(OkHttp) {
        followRedirects = false
        engine {
            config {
                readTimeout(10, TimeUnit.SECONDS)
                followRedirects(false)
                followSslRedirects(false)
                retryOnConnectionFailure(true)
                addLoggingInterceptors(chuckInterceptorWrapper)
            }
        }
        install(ContentNegotiation) { register(ContentType.Application.Json, gson.getConverter()) }
        expectSuccess = false
    }

    fun createOkHttpClient(
        chuckInterceptorWrapper: ToggleLoggingInterceptor
    ): OkHttpClient = OkHttpClient.Builder().addLoggingInterceptors(chuckInterceptorWrapper).build()

    /**
     * Logging is active only when a debug manager exists and reports debug enabled. A null manager
     * counts as disabled.
     */
    fun createChuckInterceptorWrapper(context: Context, debugManagerWrapper: DebugManagerWrapper): ToggleLoggingInterceptor =
        ToggleLoggingInterceptor(context) { debugManagerWrapper.getDebugManager()?.isDebugEnabled() == true }

    fun createCommonInterceptor(
        context: Context
    ) = RequestHeadersInterceptor(context, userAgent = true, readTimeout = true)

    fun createRemoteDnsConfig(
        remoteConfigManager: RemoteConfigManager
    ) = CaptchaManager(
        RemoteConfigDnsSource(remoteConfigManager)
    )

    fun createDohOkHttpClient(
        baseOkHttp: OkHttpClient,
        commonInterceptor: RequestHeadersInterceptor,
        priorityDnsResolver: PriorityDnsResolver,
        remoteConfigManager: RemoteConfigManager
    ): OkHttpClient {
        // The resolver runs on baseOkHttp, so its queries skip the header interceptor and ping
        // interval added to the client built below.
        val multiply = PublicDohMultiply(baseOkHttp, priorityDnsResolver)
            .applyDnsServers(remoteConfigManager)
        return baseOkHttp.newBuilder()
            .pingInterval(10, TimeUnit.SECONDS)
            .addInterceptor(commonInterceptor)
            .dns(
                // Failed DNS-over-HTTPS lookups resolve to no addresses instead of throwing
                object : Dns {
                    // Any failure becomes an empty list, which OkHttp then treats as an
                    // unresolvable host for that connection attempt.
                    override fun lookup(hostname: String): List<InetAddress> {
                        return runCatching {
                            multiply.lookup(hostname)
                        }.getOrElse {
                            emptyList()
                        }
                    }
                }
            ).build()
    }
}
