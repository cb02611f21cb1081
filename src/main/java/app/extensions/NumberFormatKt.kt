/*
 * Number helpers: locale-aware formatting to at most two decimals, and inclusive range checks
 * where a null bound means unbounded.
 */
package app.extensions

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import utils.LocaleSettings

/**
 * Trailing zeros are dropped and rounding is half-even, so 3.456 gives "3.46" and 2.0 gives "2".
 * Any failure yields "".
 */
fun Double.formatDouble(): String =
    runCatching {
        DecimalFormat("#.##").apply {
            val locale = LocaleSettings.getInstance().getLocale()
            val formatSettings = DecimalFormatSymbols(locale).apply {
                minusSign = Typography.minus
            }
            decimalFormatSymbols = formatSettings
            isGroupingUsed = false
        }.format(this)
    }.getOrDefault("")

fun Float.isInRange(min: Float?, max: Float?): Boolean {
    // This uses -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float.
    val start = min ?: -Float.MAX_VALUE
    val end = max ?: Float.MAX_VALUE

    return this in start..end
}

fun Int.isInRange(min: Int?, max: Int?): Boolean {
    val start = min ?: Int.MIN_VALUE
    val end = max ?: Int.MAX_VALUE

    return this in start..end
}
