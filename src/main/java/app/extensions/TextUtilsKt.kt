/*
 * These are string and TextView helpers: query building, diacritic stripping, and HTML text with
 * clickable web, email and phone links. setLinkedHtml is the main path. It turns line breaks into
 * <br> and parses the HTML. It then runs linkifyContacts and restores the HTML's own links on top.
 */
package app.extensions

import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import ui.controls.ErrorLinkMovementMethod
import java.text.Normalizer
import java.util.regex.Pattern

/**
 * Matches runs of combining marks, which NFD splits off their base letters.
 */
private val DIACRITICS_REGEX = Regex("\\p{InCombiningDiacriticalMarks}+")

/**
 * On any exception the input is returned unchanged, null included.
 */
fun String?.appendQueryParameter2(name: String, value: String): String? {
    return runCatching {
        Uri.parse(this)
            .buildUpon()
            .appendQueryParameter(name, value)
            .build()
            .toString()
    }.getOrElse {
        this
    }
}

fun Spannable.linkifyContacts() {
    LinkifyCompat.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
    // Matches 10 to 14 digits, each with an optional separator or plus around it, with an optional
    // leading +. These links get a tel: scheme.
    LinkifyCompat.addLinks(this, Pattern.compile("(\\+)?([- _():=+]?\\d[- _():=+]?){10,14}"), "tel:")
    LinkifyCompat.addLinks(
        this,
        Pattern.compile("(https|http)?://(www.)?[-a-zA-Z0-9@:%._+~#=]{1,256}.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&/=]*)"),
        ""
    )
}

/**
 * For example, "café" becomes "cafe": NFD splits é into e plus an accent that the regex removes.
 */
fun String.removeDiacritics(): String =
    runCatching {
        Normalizer.normalize(this, Normalizer.Form.NFD)
    }.getOrNull()?.replace(DIACRITICS_REGEX, "") ?: this

fun TextView.setLinkedHtml(text: String) {
    val withFixedLineBreaks = try {
        val formatted = HtmlCompat.fromHtml(text.replaceLineBreaks(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        // The HTML's URL spans are saved with their ranges first, because linkifying removes
        // existing URLSpans.
        val urls = formatted.getSpans(0, formatted.length, URLSpan::class.java).map {
            Triple(it, formatted.getSpanStart(it), formatted.getSpanEnd(it))
        }

        SpannableString.valueOf(formatted).apply {
            linkifyContacts()
            // Re-applies the links from the HTML after linkifying
            urls.forEach { (urlSpan, start, end) ->
                this.setSpan(URLSpan(urlSpan.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    } catch (e: Exception) {
        // This fallback parses the raw text with no line-break conversion or linkifying.
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    this.text = withFixedLineBreaks
    this.movementMethod = ErrorLinkMovementMethod.getInstance()
}

/**
 * With no dot, indexOf returns -1, substring throws, and the whole string comes back. "a.b.c"
 * gives "a".
 */
fun String.substringBeforeDot(): String =
    runCatching { substring(0, indexOf('.')) }.getOrElse { this }

fun String.replaceLineBreaks() =
    replace("\r\n", "<br>").replace("\n", "<br>")

/**
 * Null or empty input is returned as is; otherwise each mapped arrow character is swapped in turn.
 */
fun String?.replaceArrows(): String? =
    if (this.isNullOrEmpty()) {
        this
    } else {
        val arrowsReplacementMap = mapOf(
            '\u2190' to '\u276E', // left arrow
            '\u2192' to '\u279E'  // right arrow
        )

        arrowsReplacementMap.entries.fold(this) { city, arrows ->
            city.replace(arrows.key, arrows.value)
        }
    }
