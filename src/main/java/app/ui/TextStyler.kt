package app.ui

import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

/** Fonts and links applied to a screen's texts. */
object TextStyler {

    /** The medium font on text views, and on the hint of text input layouts. */
    fun applyMediumFont(vararg views: View?) {
        for (view in views) {
            when (view) {
                is TextView -> FontManager.setMedium(view)
                is TextInputLayout -> view.editText?.let { FontManager.setMedium(it); view.typeface = it.typeface }
            }
        }
    }

    /** Web addresses in the text become link spans. */
    fun applyLinks(view: TextView) {
        Linkify.addLinks(view, Linkify.WEB_URLS)
    }
}
