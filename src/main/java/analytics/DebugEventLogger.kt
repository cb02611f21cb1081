/*
 * Records analytics events into an in-memory list, but only when the debug settings allow it. Each
 * accepted event is then mirrored three ways: the whole list as text to the debug log, the newest
 * six as an ongoing notification that opens the analytics screen, and a one-line summary to the
 * tagged logger. logEventWithParams is the single path; the other two overrides only wrap their
 * arguments into a map. The public events list only grows, so every accepted call rebuilds the log
 * text from index 0 and refreshes the same notification.
 */
package analytics

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import debug.DebugManagerWrapper
import com.priravik.base.R
import com.priravik.priravik.feature.analytics.ui.AnalyticsActivity
import com.priravik.priravik.feature.core.DebugLog
import java.nio.CharBuffer
import java.util.Vector
import utils.PendingIntentFlags
import utils.NotificationHelper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import logging.Logger

/**
 * Логгер событий аналитики для дебажной нотификации
 */
class DebugEventLogger(
    private val context: Context,
    private val debugManagerWrapper: DebugManagerWrapper,
): AnalyticsTracker {
    // Стэк логируемых событий
    val events: MutableList<Pair<String, Map<String, String>>> = Vector()

    override fun logEvent(name: String) {
        logEventWithParams(name, null)
    }

    override fun logEventWithParam(name: String, paramName: String, paramValue: String?) {
        // A null value becomes an empty string, so the event still carries the key: buildLogText
        // prints it, while logger drops it.
        logEventWithParams(name, mapOf(paramName to paramValue.orEmpty()))
    }

    override fun logEventWithParams(name: String, params: Map<String, String>?) {
        // Логируем, только если это включено в отладочных настройках
        val canShow = debugManagerWrapper.getDebugManager()?.isAnalyticsLogEnabled() == true
        // When the debug manager is absent or the flag is off, the event is not stored at all, so
        // it will not appear later even if logging is switched on.
        if (!canShow) {
            return
        }

        // Добавляем событие в стэк
        events.add(Pair.create(name, params))

        // Пишем в лог
        DebugLog.write(buildLogText(0, events, true))

        // Выводим дебажную нотификацию
        showNotification()

        // Вспомогательный логгер
        logger(name, params)
    }

    private fun buildLogText(firstLogEventIndex: Int, events: List<Pair<String, Map<String, String>>>, withParams: Boolean): String {
        val sb = StringBuilder()
        var eventIndex = firstLogEventIndex
        events.forEach { event ->
            val name = event.first
            val params = event.second

            sb.append(eventIndex)

            sb.append(": ").append(name)
            // Доп. данные
            if (withParams && !params.isNullOrEmpty()) {
                sb.append("\n")
                params?.forEach { param ->
                    sb.append(CharBuffer.allocate((eventIndex.toString().length + 2)*2).toString().replace('\u0000', ' '))
                    sb.append(param.key).append(": ").append(param.value)
                    sb.append("\n")
                }
            } else {
                // Compact form used when withParams is false: an event at index 3 with two
                // parameters prints "3: purchase [2]", and an event without parameters gets only
                // the newline.
                if (!params.isNullOrEmpty()) {
                    sb.append(" [").append(params?.count()).append("]")
                }
                sb.append("\n")
            }

            ++eventIndex
        }

        return sb.toString()
    }

    // Показывает нотификацию с информацией
    private fun showNotification() {
        // Создаем нотификацию
        val builder = NotificationCompat.Builder(context, "0")
        val eventToString = { pair: Pair<String, Map<String, String>>? -> pair?.run { first + " " + (if (second.isNotEmpty()) "[${second.count()}]" else "") } ?: "-" }
        val style = NotificationCompat.InboxStyle()
        val size = events.size
        // Shows at most the last six events, numbered by their position in the full list: with 10
        // events the lines read 4 through 9, and with 3 events they read 0 through 2.
        events.takeLast(6).forEachIndexed { index, event ->
            style.addLine("${size-minOf(size, 6)+index}: ${eventToString(event)}")
        }
        style.setBigContentTitle("События аналитики")
        builder.setContentTitle("События аналитики")
        // The collapsed text repeats only the newest event. This runs only after an add, so the
        // list is non-empty here.
        builder.setContentText("${size-1}: ${eventToString(events.last())}")
        // Tapping opens the analytics screen in a fresh task, and FLAG_UPDATE_CURRENT lets the
        // same PendingIntent be reused on every refresh.
        val contentIntent = PendingIntent.getActivity(context, 0, Intent(context, AnalyticsActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.getImmutableFlag());
        builder.setContentIntent(contentIntent)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setStyle(style)
        builder.setColor(ContextCompat.getColor(context, R.color.Accent))
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        val notification = builder.build()
        // Because the ID is fixed, each event replaces the previous notification instead of adding
        // another one.
        NotificationHelper.notify(context, 10611071, notification)
    }

    // Вспомогательный логгер
    private fun logger(eventName: String, paramMap: Map<String, String>?) {
        if (eventName.isEmpty()) return

        // Keeps only entries whose key and value are both non-empty, joined with " | ". For
        // example, {a=1, b=""} gives "purchase [a:1]", while a null map or one with no surviving
        // entries gives "[]".
        val logLine = "[" + (paramMap?.filter { !it.key.isEmpty() && !it.value.isEmpty() }?.takeIf { it.isNotEmpty() }?.asIterable()?.joinToString(" | ") { "${it.key}:${it.value}" } ?: "") + "]"
        Logger.tag("AnalyticsEvents").i("$eventName $logLine")
    }

    companion object
}
