package utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {

    /** The server's date format (read back by ThreadUtils.parseDate); a new instance each call. */
    fun serverFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private val shared by lazy { SimpleDateFormat("d MMM, HH:mm", Locale.getDefault()) }

    /** The one formatter for dates shown to the rider; its time zone follows the date last picked. */
    fun sharedFormat(): SimpleDateFormat = shared
}
