/*
 * Puts a TextSource into a TextView, either parsed as HTML or as plain text.
 */
package app.extensions

import android.widget.TextView
import androidx.core.text.HtmlCompat
import bc.TextEmpty
import bc.TextLiteral
import bc.TextResource
import bc.TextSource

fun TextView.setTextFrom(text: TextSource) {
    val value = when (text) {
        is TextLiteral -> text.value
        is TextResource -> context.getString(text.id)
        is TextEmpty -> ""
    }

    setText(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY))
}

/**
 * Unlike setTextFrom, no HTML parsing is done, and null or TextEmpty clears the view.
 */
fun TextView.setTextOrClear(text: TextSource?) {
    when (text) {
        null -> setText(null)
        is TextLiteral -> setText(text.value)
        is TextResource -> setText(text.id)
        is TextEmpty -> setText(null)
    }
}
