package com.priravik.priravik.struct.status

import android.content.Context
import androidx.annotation.StringRes
import com.priravik.priravik.struct.Option

/**
 * A service offered in a running trip (speed up the search, "I'm already out"…), shown as a chip
 * and opened as a dialog of options. A local one carries its title as textId.
 */
class ServicesDialog(
    val code: String? = null,
    val title: String? = null,
    val text: String? = null,
    val description: String? = null,
    val buttonText: String? = null,
    val options: ArrayList<Option>? = null,
    @JvmField val isHighlighted: Boolean = false,
    @StringRes private val textId: Int = 0
) {
    fun key() = code

    fun isHighlighted() = isHighlighted

    fun getTitle(context: Context): String? =
        title ?: if (textId != 0) context.getString(textId) else null

    fun getDescription(context: Context): String? = description

    fun getButtonText(context: Context): String? = buttonText
}
