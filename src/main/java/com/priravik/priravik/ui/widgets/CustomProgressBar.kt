/*
 * Takes the platform progressBarStyle as its default style and switches to indeterminate mode once
 * the view is built.
 */
package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The app's round indeterminate progress indicator. */
class CustomProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        // This runs after the ProgressBar constructor, so it overrides any indeterminate setting
        // that the XML attributes or the style gave.
        isIndeterminate = true
    }
}
