/*
 * Maps any layout params to LinearLayout params of the same size, centered and with zero margins;
 * null input returns null.
 */
package com.priravik.priravik.feature.template

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

val ZeroMarginCenteredParams: (ViewGroup.LayoutParams?) -> ViewGroup.LayoutParams? = {
    it?.let {
        val params = LinearLayout.LayoutParams(it.width, it.height)
        params.gravity = Gravity.CENTER
        params.leftMargin = 0
        params.topMargin = 0
        params.rightMargin = 0
        params.bottomMargin = 0
        params
    }
}
