/*
 * Loads app settings from the server or a local store, caches them in memory and picks the active
 * language, installing an on-demand language pack through Play split install when one is missing.
 * loadSettings fills the cache once under a mutex. If LocaleSettings has no language yet, it tries
 * the settings' current language and falls back to the device locale. Settings, languages and the
 * profile are all read through getSettings, so debug overrides apply to each of them. Push tokens
 * are stored, then reported after a delay by one background job that each new send replaces.
 */
package app.interactor

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.data.LocalDataStore
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.priravik.priravik.api.PriravikApi as ServerApi
import debug.DebugManagerWrapper
import debug.DebugOverride
import events.AsyncStringProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.settings.AppConfig
import model.Language
import app.settings.Settings
import preferences.AppPreferences
import device.DeviceIdProvider
import utils.ThreadUtils
import utils.LocaleSettings
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SettingsInteractorImpl(
    private val context: Context,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val serverApi: ServerApi,
    private val localDataSource: LocalDataStore,
    private val prefs: AppPreferences,
    private val pushManager: AsyncStringProvider
) : SettingsRepository {
    /**
     * Set only inside loadSettings and never cleared, so once filled, later loads skip the fetch
     * and ignore fromServer; getSettings reads it without taking the mutex.
     */
    private var cachedSettings: Settings? = null
    /**
     * Holds the pending token report so sendToken can cancel it, leaving only the newest report to
     * run after its delay.
     */
    private var job: Job? = null
    private val mutex = Mutex()

    /**
     * The order and contents follow getSettingsItems, so this returns the fallback list's tokens
     * when the settings carry no languages.
     */
    override fun getTokens(): List<String>
        {
            val languages = arrayListOf<String>()

            for (language in getSettingsItems()) {
                languages.add(language.token)
            }

            return languages
        }


    override suspend fun sendPushToken(token: String?, afterAuth: Boolean) {
        withContext(Dispatchers.IO) {

            // A null or blank token makes pushManager supply one; if that fails, the token sent is
            // null, the status is "fail" and the exception message goes along as the error.
            if (!token.isNullOrBlank()) {
                sendToken(token)
            } else {
                val newToken = pushManager.getToken()
                sendToken(newToken.getOrNull(),
                    if (newToken.isFailure) "fail" else null,
                    newToken.exceptionOrNull()?.message)
            }
        }
    }

    override suspend fun loadSettings(fromServer: Boolean): Settings? =
        withContext(Dispatchers.IO) {

            mutex.withLock {
                if (cachedSettings == null) {
                    // A non-null result is saved locally before caching; a null result falls back
                    // to whatever getSettings last saved, and the cache stays null if that is null
                    // too.
                    val newSettings = if (fromServer) serverApi.getAppConfig() else localDataSource.getSettings()

                    cachedSettings = if (newSettings != null) {
                        localDataSource.saveSettings(newSettings)
                        newSettings
                    } else {
                        localDataSource.getSettings()
                    }
                }

                // A language is chosen only while LocaleSettings has none, so a language set
                // earlier is never replaced here.
                if (LocaleSettings.instance().settings == null) {
                    val language = defaultLanguage

                    if (language == null) {
                        applySystemLocale()
                    } else {
                        // The when has no else branch, so any result other than these three
                        // constants changes nothing.
                        when (loadLanguagePackIfNeeded(language)) {
                            ERROR -> applySystemLocale()
                            LOADED, LANGUAGE_EXISTED -> setSettingItem(language)
                        }
                    }
                }

                return@withLock getSettings()
            }
        }

    private suspend fun loadLanguagePackIfNeeded(language: Language): Int =
        withContext(Dispatchers.IO) {

            // runCatching around each resume absorbs the exception a second resume would throw,
            // such as a FAILED state and the failure listener both firing.
            suspendCoroutine { continuation ->

                val manager = SplitInstallManagerFactory.create(context)

                // Language.SYSTEM needs no pack, so it resumes at once without starting an
                // install.
                if (manager.installedLanguages.contains(language.languageCode) || language == Language.SYSTEM) {
                    runCatching { continuation.resume(LANGUAGE_EXISTED) }
                } else {
                    val listener = object : SplitInstallStateUpdatedListener {
                        override fun onStateUpdate(state: SplitInstallSessionState) {

                            // Only terminal statuses and a pending user confirmation unregister the
                            // listener and resume; intermediate progress updates leave the coroutine suspended.
                            if (state.status() == SplitInstallSessionStatus.INSTALLED) {
                                manager.unregisterListener(this)
                                runCatching { continuation.resume(LOADED) }
                            }

                            if (state.status() == SplitInstallSessionStatus.CANCELED || state.status() == SplitInstallSessionStatus.FAILED ||
                                state.status() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
                                manager.unregisterListener(this)
                                runCatching { continuation.resume(ERROR) }
                            }
                        }
                    }

                    val request = SplitInstallRequest.newBuilder()
                        .addLanguage(Locale.forLanguageTag(language.languageCode))
                        .build()

                    // The listener is registered before startInstall so that no state update can
                    // arrive before it is listening.
                    manager.registerListener(listener)
                    manager.startInstall(request).addOnFailureListener {
                        manager.unregisterListener(listener)
                        runCatching { continuation.resume(ERROR) }
                    }
                }
            }
        }

    /**
     * Does nothing when LocaleSettings has no locale, which leaves the language unset.
     */
    private fun applySystemLocale() {
        val locale = LocaleSettings.instance().locale
        if (locale != null) {
            setSettingItem(findLanguage(locale.language, locale.country))
        }
    }

    private fun sendToken(token: String?, status: String? = null, error: String? = null) {
        job?.cancel()
        // The job runs in GlobalScope, so it outlives the caller; errors are printed, not thrown.
        job = GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            if (!token.isNullOrBlank()) {
                prefs.pushToken = token
            }
            // A second sendToken within these five seconds cancels this job before the report is
            // sent, so rapid calls send one report.
            delay(5000L)
            // Disabled notifications replace the status with USERBLOCKED; for example, a "fail"
            // status is sent as USERBLOCKED, while its error message is still passed on.
            serverApi.reportInstallEvent(token,
                DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId,
                ThreadUtils.getAppVersion(context),
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) "USERBLOCKED" else status,
                error)
        }
    }

    override fun getSettingsItems(): List<Language> {
        val languages = getSettings()?.languages
        // A null or empty language list yields Language.fallbackList(), so callers always iterate
        // some list.
        return if (languages.isNullOrEmpty()) Language.fallbackList() else languages
    }

    // Debug overrides take precedence over the loaded settings
    override fun getSettings(): Settings? =
        DebugOverride.resolve(cachedSettings, Settings::class.java, debugManagerWrapper.getDebugManager()?.overrides()) ?: cachedSettings


    override fun getProfile(): AppConfig? = getSettings()?.appConfig

    override fun setSettingItem(language: Language) {
        LocaleSettings.instance().setLanguage(language)
    }

    /**
     * With items en-US and en-GB, ("en","GB") gives en-GB, ("en",null) gives en-US as the first
     * code match, and ("fr","FR") gives defaultLanguage, or unknown if that is null.
     */
    fun findLanguage(language: String, country: String?): Language {

        var result: Language = Language.unknown()

        for (lang in getSettingsItems()) {
            if (lang.languageCode == language) {
                if (!country.isNullOrEmpty() && lang.country == country) {
                    result = lang
                    break
                } else if (result == Language.unknown()) {
                    result = lang
                }
            }
        }

        if (result == Language.unknown()) {
            return defaultLanguage ?: Language.unknown()
        }

        return result
    }

    /**
     * Read through getSettings, so a debug override can change the default language.
     */
    val defaultLanguage: Language?
        get() = getSettings()?.currentLanguage

    companion object {
        // Results of loadLanguagePackIfNeeded
        private const val ERROR = -1
        /**
         * LANGUAGE_EXISTED and LOADED both lead loadSettings to apply the language; only ERROR
         * switches to the system locale.
         */
        private const val LANGUAGE_EXISTED = 0
        private const val LOADED = 1
    }
}
