package extensions

/** Text helpers for values that may be null. */
object StringUtils {

    /** [value], or "" when it is null. */
    @JvmStatic
    fun orEmpty(value: String?): String = value ?: ""
}
