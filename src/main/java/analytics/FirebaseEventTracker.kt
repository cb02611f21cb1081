/*
 * Forwards analytics events to Firebase Analytics, but only after a dedicated "initAnalytics"
 * event has created the Firebase instance, set user properties and received a non-empty app
 * instance id. Until that callback sets the initialized flag, every other event is converted to a
 * Bundle and held in a synchronized queue. The callback, or the first event after initialization,
 * flushes the queue before anything new is sent, so queued events keep their order. Failures along
 * this path are swallowed by runCatching or empty catch blocks.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.account.storage.UserPreferencesCache
import debug.DebugManagerWrapper
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean
import device.DeviceIdProvider
import utils.LocaleSettings
import utils.ThreadUtils

/**
 * Трекер событий аналитики для Firebase
 */
class FirebaseEventTracker(
    private val context: Context,
    private val debugManagerWrapper: DebugManagerWrapper,
    private val userPreferencesCache: UserPreferencesCache,
): AnalyticsTracker {
    // События, ожидающие отправки до инициализации трекера
    private val pendingEvents: MutableList<PendingEvent> = Vector()
    /**
     * Stays null if getInstance throws; then sendEvent does nothing, and since no listener is
     * registered, the flag is never set.
     */
    private var analytics: FirebaseAnalytics? = null
    /**
     * Set only in onInitComplete, after Firebase reports an app instance id.
     */
    private var initialized: AtomicBoolean = AtomicBoolean(false)

    override fun logEvent(name: String) {
        logEventWithParams(name, null)
    }

    override fun logEventWithParam(name: String, paramName: String, paramValue: String?) {
        logEventWithParams(name, mapOf(paramName to paramValue.orEmpty()))
    }

    override fun logEventWithParams(name: String, params: Map<String, String>?) {
        // Конвертируем параметры в Bundle
        val bundle = Bundle().apply {
            params?.forEach {
                // Entries with an empty key or value are dropped, and a null map yields an empty
                // Bundle.
                if (!it.key.isEmpty() && !it.value.isEmpty()) {
                    // Two keys are renamed to the standard value and currency parameters:
                    // {REVENUE=9.99, CURRENCY=USD} becomes value=9.99 (as a double) and
                    // currency=USD. A REVENUE that does not parse as a number is left out.
                    when(it.key) {
                        "REVENUE" -> it.value.toDoubleOrNull()?.let { v -> putDouble("value", v) }
                        "CURRENCY" -> putString("currency", it.value)
                        else -> putString(it.key, it.value)
                    }
                }
            }
        }

        // runCatching discards any exception from the whole dispatch, so callers never see a
        // failure.
        runCatching {
            // Инициализация FirebaseAnalytics
            if (name == "initAnalytics") {
                // Пробуем инициализировать Firebase
                analytics = runCatching {
                    val instance = FirebaseAnalytics.getInstance(context)

                    // Устанавливаем глобальные параметры
                    runCatching {
                        instance.setUserProperty("mcc", DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).getMcc() ?: "")
                        instance.setUserProperty("id_phone", (userPreferencesCache.getAccount().phoneId ?: -1L).toString())
                        ThreadUtils.getUserId(context)?.takeIf { it.isNotEmpty() }?.let { instance.setUserProperty("user", it) }
                        instance.setUserProperty("net_type", OrderUtils.getNetType(context))
                        instance.setUserProperty("lang", LocaleSettings.getInstance().getLanguage()?.languageCode.orEmpty())
                        instance.setUserProperty("lang_locale", LocaleSettings.getInstance().getLocale()?.toString().orEmpty())
                        instance.setUserProperty("gps", if (ThreadUtils.isGpsEnabled(context)) "1" else "0")
                        // Falls back to a random UUID when no user id is stored, so each such
                        // initialization gets a different id.
                        instance.setUserId(ThreadUtils.getUserId(context)?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString())
                    }

                    // Если успешно проинициализировали, записываем отложенные события
                    instance.appInstanceId.addOnCompleteListener { task ->
                        onInitComplete(this, task)
                    }
                    instance
                }.getOrNull()
                // Returns before queueing or sending, so the init event itself is never logged to
                // Firebase. Because runCatching is inline, this return leaves logEventWithParams.
                return
            }

            if (!initialized.get()) {
                enqueueEvent(name, bundle)
                return
            }

            // Шлем отложенные события
            flushPendingEvents()
            // Шлем текущее событие
            sendEvent(name, bundle)

            // Шлем параметры в качестве свойств пользователя
            if (name == "USER_INFO") {
                // USER_INFO parameters are also stored as user properties, with names cut to 24
                // and values to 36 characters to fit Firebase's limits. A key held as a double,
                // such as value, reads back as null.
                bundle.keySet().forEach { key ->
                    analytics?.setUserProperty(key.take(24), bundle.getString(key)?.take(36))
                }
            }
        }
    }

    private fun onInitComplete(tracker: FirebaseEventTracker, task: Task<String>) {
        // A failed task or an empty id leaves the tracker uninitialized, so events keep queueing.
        if (task.isSuccessful && !task.result.isNullOrEmpty()) {
            tracker.initialized.set(true)
            tracker.flushPendingEvents()
        }
    }

    // Добавляет событие в очередь для отложенной отправки
    private fun enqueueEvent(eventName: String, params: Bundle?) {
        synchronized(pendingEvents) {
            try {
                pendingEvents.add(PendingEvent(eventName, params))
            }
            catch (t: Throwable) {
                // ошибку игнорируем
            }
        }
    }

    // Отсылает событие сразу
    private fun sendEvent(eventName: String, params: Bundle?) {
        try {
            if (!eventName.isEmpty()) {
                analytics?.logEvent(eventName, params)
            }
        }
        catch (t: Throwable) {
            // ошибку игнорируем
        }
    }

    // Отсылает все отложенные события
    private fun flushPendingEvents() {
        synchronized(pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                pendingEvents.forEach {
                    sendEvent(it.name, it.params)
                }
                // Cleared under the same lock that enqueueEvent takes, so an event added while the
                // flush is running waits and is not wiped.
                pendingEvents.clear()
            }
        }
    }

    // Описание отложенного события
    data class PendingEvent(val name: String, val params: Bundle?)
}
