package extensions

/** Number readings of texts that may be empty or not a number. */
object NumberUtils {

    /** [value] as a Long, or 0 when it is null or not a whole number (e.g. a card id "1234"). */
    @JvmStatic
    fun toLong(value: String?): Long = value?.trim()?.toLongOrNull() ?: 0L
}
