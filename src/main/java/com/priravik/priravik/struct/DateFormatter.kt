package com.priravik.priravik.struct

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Message times as the app shows them. */
object DateFormatter {

    private const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * Writes time (ms, corrected by the server's clock) as "dd.MM HH:mm", or "dd.MM h:mm a" off
     * 24 h. Without a time (0) the server's date text ("yyyy-MM-dd HH:mm:ss") is used; text that
     * does not parse comes back as it is.
     */
    fun formatDate(date: String, time: Long, is24Hours: Boolean): String {
        val millis = if (time != 0L) time else
            runCatching { SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date)?.time }.getOrNull() ?: return date
        val pattern = if (is24Hours) "dd.MM HH:mm" else "dd.MM h:mm a"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
