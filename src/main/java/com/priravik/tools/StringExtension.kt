package com.priravik.tools

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Text helpers shared by the screens. */
object StringExtension {

    /** The HTML text as styled text (legacy mode: each block separated by a blank line). */
    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
