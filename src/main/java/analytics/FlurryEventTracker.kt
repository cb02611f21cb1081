/*
 * Forwards analytics events to Flurry, holding them in a synchronized queue while no Flurry
 * session is active. Each call made during an active session first flushes the queue and then
 * sends the current event, so earlier events go out first. sendEvent drops the init event and
 * empty parameters, and it reports errors to the stack trace and Crashlytics instead of throwing.
 */
package analytics

import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryEventRecordStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.AppComponent
import logging.Logger
import java.util.HashMap
import java.util.Vector

/**
 * Трекер событий аналитики для Flurry
 */
class FlurryEventTracker : AnalyticsTracker {
    // События, ожидающие отправки до запуска сессии
    private val pendingEvents: MutableList<PendingEvent> = Vector()

    override fun logEvent(name: String) {
        logEventWithParams(name, null)
    }

    override fun logEventWithParam(name: String, paramName: String, paramValue: String?) {
        logEventWithParams(name, mapOf(paramName to paramValue.orEmpty()))
    }

    override fun logEventWithParams(name: String, params: Map<String, String>?) {
        // Если сессия еще не началась, откладываем событие до ее старта
        val sessionIsActive = runCatching { FlurryAgent.isSessionActive(); }.getOrNull() ?: false
        if (!sessionIsActive) {
            enqueueEvent(name, params)
            return
        }

        // Записываем все отложенные события, если есть
        flushPendingEvents()

        // Записываем текущее событие
        sendEvent(name, params)
    }

    // Добавляет событие в очередь для отложенной отправки
    private fun enqueueEvent(eventName: String, paramMap: Map<String, String>?) {
        synchronized(pendingEvents) {
            try {
                pendingEvents.add(PendingEvent(eventName, paramMap))
            }
            catch (t: Throwable) {
                // ошибку игнорируем
            }
        }
    }

    // Отсылает событие сразу
    private fun sendEvent(eventName: String, paramMap: Map<String, String>?) {
        try {
            // initAnalytics can still pass through the queue, but it is dropped here, so it never
            // reaches Flurry.
            if (!shouldLogEvent(eventName, paramMap)) {
                return
            }

            // Only a null map takes this branch. logEventWithParam always passes a map, so a null
            // value there produces an event with an empty parameter map.
            val result = if (paramMap == null) {
                // Логируем без параметров
                FlurryAgent.logEvent(eventName)
            } else {

                val params = HashMap<String, String>()
                paramMap.forEach { param ->
                    if (!param.key.isEmpty() && !param.value.isEmpty()) {
                        params[param.key] = param.value
                    }
                }

                // Устанавливаем юзеристический id
                if (eventName == "USER_INFO") {
                    // Reads the user entry left after filtering, so an empty user value sets no
                    // id.
                    params["user"]?.let { user -> runCatching { FlurryAgent.setUserId(user) } }
                }

                // Логируем событие с параметрами
                FlurryAgent.logEvent(eventName, params)
            }

            // Statuses are compared by name; in debug mode, any status other than recorded is
            // logged.
            if (AppComponent.getInstance().isDebugMode() && result.name != FlurryEventRecordStatus.kFlurryEventRecorded.name) {
                Logger.log("[FlurryError] $eventName : ${result.name}")
            }
        }
        catch (t: Throwable) {
            t.printStackTrace()
            runCatching { FirebaseCrashlytics.getInstance().recordException(t); }
        }
    }

    // Отсылает все отложенные события
    private fun flushPendingEvents() {
        synchronized(pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                pendingEvents.forEach {
                    // Each queued event is wrapped separately so one failure does not stop the
                    // rest, and events with empty names are skipped.
                    try {
                        if (!it.name.isEmpty()) {
                            sendEvent(it.name, it.params)
                        }
                    } catch (_: Throwable) { }
                }
                pendingEvents.clear()
            }
        }
    }

    private fun shouldLogEvent(name: String, params: Map<String, String>?): Boolean {
        // Игнорим инит флерри
        return name != "initAnalytics"
    }

    // Описание отложенного события
    data class PendingEvent(val name: String, val params: Map<String, String>?)
}
