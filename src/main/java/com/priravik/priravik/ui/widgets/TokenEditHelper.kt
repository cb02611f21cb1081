package com.priravik.priravik.ui.widgets

import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** Hints shown next to the address search field. */
object TokenEditHelper {

    /** Shows [text] in a small popup under [anchor]; the caller dismisses it. */
    fun showHint(anchor: TextView, text: String): PopupWindow {
        val label = TextView(anchor.context).apply {
            this.text = text
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(0xEE333333.toInt())
            setTextColor(0xFFFFFFFF.toInt())
        }
        val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        runCatching { popup.showAsDropDown(anchor, 0, 0, Gravity.START) }
        return popup
    }
}
