package com.priravik.tools

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Text helpers shared by the screens. */
object StringExtension {

    /** The server's HTML text as styled text (legacy mode). */
    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
