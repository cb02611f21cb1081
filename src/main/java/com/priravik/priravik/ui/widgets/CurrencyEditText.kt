package com.priravik.priravik.ui.widgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import kotlin.math.roundToLong

/** An amount input: decimal digits only. */
class CurrencyEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    /** The typed amount (0 when empty or not a number); [round] rounds it to whole units. */
    fun amountValue(round: Boolean): Double {
        val value = text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
        return if (round) value.roundToLong().toDouble() else value
    }

    fun setAmount(amount: Double?) {
        setText(amount?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() })
    }
}
