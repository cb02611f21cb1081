package app.extensions

/** Null-safe value readings for callers that name them through a class. */
object BooleanUtils {

    @JvmStatic fun isTrue(value: Boolean?): Boolean = value == true
    @JvmStatic fun orFalse(value: Boolean?): Boolean = value ?: false
    @JvmStatic fun orZero(value: Int?): Int = value ?: 0
    @JvmStatic fun orZero(value: Long?): Long = value ?: 0L
    @JvmStatic fun orZero(value: Double?): Double = value ?: 0.0

    /** A flag as 1 or 0: 1 for true, the number 1 or the text "1"/"true". */
    @JvmStatic fun toFlag(value: Any?): Int = if (value.asBoolean()) 1 else 0

    @JvmStatic fun toIntOrZero(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: 0
        else -> 0
    }

    @JvmStatic fun toLong(value: Any?): Long = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: 0L
        else -> 0L
    }

    @JvmStatic fun toNonNullString(value: Any?): String = value?.toString() ?: ""

    /** An id as text without surrounding blanks or quotes. */
    @JvmStatic fun normalize(value: String?): String = value.orEmpty().trim().trim('"')

    @JvmStatic fun asKey(value: String?): String = value.orEmpty()

    /** A colour for a new favourite: one of the offered colours at random; null when there are none. */
    @JvmStatic fun selectColor(colors: List<String>): String? = colors.randomOrNull()

    /** [diff] of the two locations; null when either is missing. */
    @JvmStatic fun locationDiff(from: android.location.Location?, to: android.location.Location?, diff: (android.location.Location, android.location.Location) -> String): String? =
        if (from != null && to != null) diff(from, to) else null
}
