package com.priravik.tools

import android.text.Spanned
import androidx.core.text.HtmlCompat

object StringExtension {
    /** HTML as styled text (legacy mode: paragraphs and breaks as in a browser). */
    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
