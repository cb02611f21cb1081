/*
 * Keeps analytics state. Every deep-link intent is added to an in-memory cache, and the first
 * qualifying initial link is saved to preferences as a URI string. The install referrer is sent to
 * the server on the IO dispatcher only while no session is active.
 */
package app.interactor

import android.content.Context
import android.content.Intent
import com.priravik.priravik.PriravikApplication
import com.priravik.priravik.api.PriravikApi
import cache.MemoryCache
import utils.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import preferences.AppPreferences

class AnalyticsInteractorImpl(
    private val serverApi: PriravikApi,
    private val prefs: AppPreferences,
    private val memoryCache: MemoryCache
) : AnalyticsInteractor {

    override fun isSessionActive(): Boolean {
        return prefs.isSessionActive
    }

    override fun saveDeepLink(intent: Intent?, isInitial: Boolean) {
        if (intent == null) return

        // Copies the cached list, or starts an empty one when the entry is missing or not a list,
        // then stores the copy back with the intent appended.
        val links = (memoryCache["SessionDeepLinks"] as? List<*>)?.toMutableList() ?: mutableListOf()
        links.add(intent)
        memoryCache.put("SessionDeepLinks", links)

        if (isInitial) {
            memoryCache.put("DeepLinkInitial", intent)

            // The pending link is written only on first launch or while the app is in the
            // foreground, and never overwrites one already pending.
            if (prefs.isFirstLaunch || PriravikApplication.isForeground) {
                if (prefs.pendingDeepLink.isEmpty()) {
                    // A failed conversion stores an empty string, which leaves the slot open for a
                    // later initial link.
                    val uri = runCatching { intent.toUri(Intent.URI_INTENT_SCHEME).toString() }.getOrNull().orEmpty()
                    prefs.pendingDeepLink = uri
                }
            }
        }
    }

    override suspend fun saveInstallReferrer(
        context: Context,
        referrer: String,
        responseCode: Int,
        installBeginTimestampSeconds: Long,
        referrerClickTimestampSeconds: Long
    ) {
        withContext(Dispatchers.IO) {
            if (!isSessionActive()) {
                val version = ThreadUtils.getAppVersion(context)
                val build = ThreadUtils.getAppBuild(context)
                serverApi.sendInstallReferrer(
                    referrer,
                    installBeginTimestampSeconds,
                    referrerClickTimestampSeconds,
                    responseCode,
                    version,
                    build
                )
                // The flag is set only after the send call returns, so a thrown error leaves it
                // unset.
                prefs.isInstallReferrerSent = true
            }
        }
    }

}
