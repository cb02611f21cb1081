// Stands for OtpView of the android-otpview-pinview library (not served on Maven Central): a code input drawn as boxes.
package com.mukeshsolanki

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class OtpView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    var itemCount = 4
    var itemWidth = 0
    var itemSpacing = 0
    var lineColor = 0
        private set

    fun setLineColor(color: Int) {
        lineColor = color
        invalidate()
    }
}
