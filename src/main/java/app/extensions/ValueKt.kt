package app.extensions

import android.net.Uri
import java.util.UUID

// Null-safe readings of optional values.

@get:JvmName("isTrueValue")
val Boolean?.isTrue: Boolean
    get() = this == true

fun Boolean?.isTrue(): Boolean = this == true

/** Same as [isTrue]: true only for a non-null true. */
val Boolean?.yes: Boolean
    get() = this == true

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.orTrue(): Boolean = this ?: true

fun Boolean?.toBoolean(): Boolean = this ?: false

fun Boolean?.toBooleanObject(): Boolean? = this

fun Boolean?.toText(): String = this?.toString() ?: "null"

/** An integer flag ("1"/"0", 1/0, true/false) read as a boolean. */
fun Any?.asBoolean(): Boolean = when (this) {
    is Boolean -> this
    is Number -> toInt() == 1
    is String -> this == "1" || equals("true", ignoreCase = true)
    else -> false
}

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L

fun Double?.orZero(): Double = this ?: 0.0

fun Float?.orZero(): Float = this ?: 0f

fun Int?.valueOrZero(): Int = this ?: 0

fun Double?.valueOrZero(): Double = this ?: 0.0

fun Long?.orDefault(): Long = this ?: 0L

fun Int?.orDefault(): Int = this ?: 0

fun String?.valueOrEmpty(): String = this ?: ""

fun Any?.toNonNullString(): String = this?.toString() ?: ""

fun Any?.toStringNonNull(): String = this?.toString() ?: ""

fun String?.hasText(): Boolean = !isNullOrBlank()

/** An analytics parameter value: the text, or "" for none. */
fun Any?.toParamValue(): String = this?.toString() ?: ""

/** The UUID in its canonical form; text that is no UUID is returned unchanged. */
fun String?.toUuid(): String = this?.let { runCatching { UUID.fromString(it).toString() }.getOrDefault(it) } ?: ""

/** Sets [name] to [value] in this URL's query, replacing any value it had. */
fun String?.addOrReplaceQueryParam(name: String, value: String): String? = this?.let { url ->
    runCatching {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.filter { it != name }.forEach { key ->
            uri.getQueryParameters(key).forEach { builder.appendQueryParameter(key, it) }
        }
        builder.appendQueryParameter(name, value).build().toString()
    }.getOrDefault(url)
}

fun <T : Any> weakHolder(obj: T): WeakHolder<T> = WeakHolder(obj)
