package api.hosts

import android.content.Context
import android.webkit.URLUtil
import app.account.storage.UserPreferencesCache
import app.extensions.isTrue
import com.priravik.priravik.exceptions.PingRedirectException
import config.AppComponent
import debug.DebugManagerWrapper
import device.DeviceIdProvider
import utils.LocaleSettings
import io.ktor.client.statement.HttpResponse
import io.ktor.util.InternalAPI
import io.ktor.util.cio.toByteArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import preferences.AppPreferences
import java.net.URL
import java.nio.charset.Charset

internal class HostManagerImpl(
    private val context: Context,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val commonApi: CommonApi,
    private val prefs: AppPreferences,
    private val userPreferencesCache: UserPreferencesCache,
    private val rcHostsReceiver: RcHostsReceiver,
) : HostManager {

    private var hostListener: HostListener? = null
    private var cachedHost: String? = null
    private val servicePath: String = "Services/Public.svc/"
    private val mutex: Mutex = Mutex()

    override suspend fun getActualHost(): String = withContext(Dispatchers.IO) {
        getHost() + servicePath
    }

    override fun clearCachedHost() {
        cachedHost = null
    }

    override fun setHostListener(listener: HostListener?) {
        hostListener = listener
    }

    override fun setAvailableHosts(hosts: Set<String>) {
        // Entries that fail URLUtil.isValidUrl are dropped silently.
        val validHosts = hosts.filter { URLUtil.isValidUrl(it) }
        prefs.setHosts(validHosts.toMutableSet())

        // The cache is cleared so the next getHost rebuilds the list and pings again.
        clearCachedHost()
    }

    override suspend fun isEqualsWithActualHost(host: String): Boolean {
        // An invalid host gives false. Otherwise it is compared with getActualHost, which may ping
        // and throw.
        return host.normalizedUrl.takeIf { it.toHttpUrlOrNull() != null }
            ?.plus(servicePath)
            ?.takeIf { it.isNotBlank() }?.equals(getActualHost()) ?: false
    }

    override fun setHost(host: String): Boolean {
        val hostNormalized = host.normalizedUrl
        // Only a normalized, parseable URL is cached and persisted; otherwise nothing changes.
        return if (hostNormalized.toHttpUrlOrNull() != null) {
            cachedHost = hostNormalized
            prefs.setLastHost(hostNormalized)
            true
        } else
            false
    }

    /**
     * Возвращает закэшированный хост. Если его нет, собирает все доступные хосты
     * (с учётом хоста из отладочных настроек) и пингует их по очереди.
     *
     * @exception Exception - если нигде не содержится действительного домена
     * @exception PingRedirectException - если следует получить другой хост
     * @see HostManagerImpl.handleHosts
     */
    private suspend fun getHost(): String = withContext(Dispatchers.IO) {
        // The mutex serializes host resolution, so concurrent callers never ping hosts in
        // parallel; later callers wait and then reuse cachedHost.
        mutex.withLock {
            // проверяем наличие локального хоста
            var localHost = cachedHost
            if (localHost.isNullOrBlank()) {
                val hosts: MutableList<String> = getAllAvailableHosts().toMutableList()

                val debugManager = debugManagerWrapper.getDebugManager()
                val debugHost = debugManager?.takeIf { it.isEnabled }?.customHost()

                if (!debugHost.isNullOrBlank()) {
                    if (debugManagerWrapper.getDebugManager()?.isAutoHostEnabled.isTrue) {
                        // With auto-host on, only the debug host is pinged.
                        hosts.clear()
                        hosts.add(debugHost)
                    } else {
                        // With auto-host off, the debug host is used without pinging and is not
                        // written to prefs.
                        cachedHost = debugHost
                        return@withContext debugHost
                    }
                }

                localHost = handleHosts(hosts)
                if (localHost == null) {
                    // The failed last host is cleared so the next attempt does not put it first
                    // again.
                    prefs.setLastHost("")
                    cachedHost = null
                    throw Exception()
                }
            }
            localHost
        }
    }

    /**
     * Собирает все существующие хосты, которые упорядочены по очерёдности приоритета
     *
     * @return - список хостов
     */
    private suspend fun getAllAvailableHosts(): List<String> = withContext(Dispatchers.IO) {

        // Order sets ping priority: last host, remote hosts, stored hosts, extra hosts. Duplicates
        // and empty entries are skipped.
        return@withContext mutableListOf<String>().also { hosts ->

            // добавляет непустой хост, если его ещё нет в списке
            val addHost: (String?) -> Unit = { host ->
                if (!host.isNullOrEmpty() && !hosts.contains(host)) hosts.add(host)
            }
            val addHosts: (List<String>?) -> Unit = { list -> list?.forEach(addHost) }

            // если хост ранее был определён, то кладём его на верх очереди, чтобы пинговать первым
            prefs.lastHost().takeIf { it.isNotEmpty() }?.let(addHost)

            // Any failure while fetching remote hosts gives an empty list; prefs and extra hosts
            // are still added.
            runCatching {
                // принудительно обновляем данные, если хостов пока нет
                if (hosts.isEmpty()) rcHostsReceiver.refresh(true)

                DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId()
                    .let { deviceId ->
                        userPreferencesCache.getAccount().city.let { city ->
                            rcHostsReceiver.fetchHosts(
                                deviceId = deviceId,
                                cityId = city?.id(),
                                language = LocaleSettings.instance().currentLanguage()?.languageCode,
                            )
                        }
                    }
            }.getOrDefault(emptyList())
                .let(addHosts)

            // получаем домены из выданнего заранее списка доменов
            addHosts(ArrayList(prefs.hosts()))

            // добавляем дополнительные домены, если имеются
            addHosts(AppComponent.instance().extraHosts())
        }
    }

    /**
     * @return url, если хотя бы 1 хост ответил положительно, иначе null
     * @exception PingRedirectException, если сервер требует нового хоста
     */
    private suspend fun handleHosts(hosts: List<String>): String? = withContext(Dispatchers.IO) defaultCoroutine@{
        // The first host whose ping body parses as a URL wins. The cached value is that response
        // body, not the pinged host, and the remaining hosts are not tried.
        hosts.distinct().forEach { hostUrl ->
            hostUrl
                .plus(servicePath)
                .let { url -> pingHost(url = url) }
                .let { url -> url.normalizedUrl }
                .takeIf { host -> host.toHttpUrlOrNull() != null }
                ?.let {
                    cachedHost = it
                    prefs.setLastHost(it)

                    return@defaultCoroutine cachedHost
                }
        }
        return@defaultCoroutine null
    }

    /**
     * Пингует хыст на отклик
     *
     * @return роут хоста, если код 200
     * @exception PingRedirectException - если код от 300 до 399
     */
    private suspend fun pingHost(url: String): String? = withContext(Dispatchers.IO) {
        try {
            val response = commonApi.ping(
                url = url,
                city = hostListener?.city ?: userPreferencesCache.getAccount().city,
                secondaryCity = hostListener?.secondCity,
            ) ?: throw Exception()

            // response code отличается от 200 - ошибочный
            if (response.status.value != 200)
                // 3** - редирект, и в таком случае следует получить новый адрес и снова пинговать
                if (response.status.value in 300 until 400)
                    // A redirect escapes handleHosts and getHost, so no further hosts are pinged.
                    // withLock still releases the mutex.
                    throw PingRedirectException(response.status.value, response.headers["Location"])
                else
                    throw Exception()

            // The listener's cities are reset after a successful ping, so they apply to one ping
            // only.
            hostListener?.withCity(null)?.withSecondCity(null)

            return@withContext getHostFromResponse(response)
        } catch (e: PingRedirectException) {
            // Rethrown so the Throwable catch below cannot turn a redirect into a null result.
            throw e
        } catch (e: Throwable) {
            return@withContext null
        }
    }

    /**
     * @param response -> Ktor http response
     *
     * @return <[String]> роут хоста из первой строки тела ответа; если её не удалось
     *                    прочитать - всё тело ответа
     */
    @OptIn(InternalAPI::class)
    private suspend fun getHostFromResponse(response: HttpResponse): String? = runCatching {
        response.content.readUTF8Line(Int.MAX_VALUE)
    }.getOrDefault(
        String(response.content.toByteArray(), Charset.forName("UTF-8"))
    )?.let { str ->
        if (AppComponent.instance().allowsHttp())
            str
        else {
            // Without HTTP permission, any "http:" in the body is rewritten to "https:".
            str.replace("http:", "https:")
        }
    }

    private val String?.normalizedUrl: String
        get() {
            if (this == null || isBlank()) return ""

            var normalizedUrl = replace("\\", "").replace("\"", "")

            if (!normalizedUrl.endsWith("/"))
                normalizedUrl = normalizedUrl.plus("/")

            if (!URLUtil.isNetworkUrl(normalizedUrl))
                normalizedUrl = "https://$normalizedUrl"
            else {
                if (!AppComponent.instance().allowsHttp()) {
                    normalizedUrl = normalizedUrl.replace("http:", "https:")
                }
            }

            return try {
                URL(normalizedUrl)
                    .takeIf { !it.toURI().host.isNullOrBlank() }
                    ?.let { return normalizedUrl }
                    ?: ""
            } catch (exception: Throwable) {
                Logger.logException(exception)
                ""
            }
        }
}
