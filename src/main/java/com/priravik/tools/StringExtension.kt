package com.priravik.tools

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Text helpers shared by the screens. */
object StringExtension {

    /** The HTML text as styled text (legacy mode: each block separated by a blank line). */
    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** The edit (Levenshtein) distance between two texts: insertions, deletions and substitutions. */
    @JvmStatic
    fun distance(first: String, second: String): Int {
        var previous = IntArray(second.length + 1) { it }
        for (i in 1..first.length) {
            val current = IntArray(second.length + 1)
            current[0] = i
            for (j in 1..second.length) {
                val cost = if (first[i - 1] == second[j - 1]) 0 else 1
                current[j] = minOf(previous[j] + 1, current[j - 1] + 1, previous[j - 1] + cost)
            }
            previous = current
        }
        return previous[second.length]
    }

    /** The parts that are neither null nor empty, joined with [separator]. */
    @JvmStatic
    fun joinIgnoreIfEmpty(separator: String, vararg parts: String?): String = joinIgnoreIfEmpty(separator, parts.asList())

    @JvmStatic
    fun joinIgnoreIfEmpty(separator: String, parts: List<String?>): String =
        parts.filter { !it.isNullOrEmpty() }.joinToString(separator)
}

/** The HTML text as styled text, see [StringExtension.fromHtml]. */
fun String?.fromHtml(): Spanned = StringExtension.fromHtml(this)
