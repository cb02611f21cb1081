package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** The order button: its label on the left, the price (title and subtitle) or a calculating spinner on the right. */
class PriceTextAccentButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Callbacks {
        fun onButtonClick()
        fun onPriceClick() {}
    }

    var callbacks: Callbacks? = null

    private val orderText = TextView(context)
    private val priceLayout = LinearLayout(context)
    private val priceTitle = TextView(context)
    private val priceSubtitle = TextView(context)
    private val calculateProgress = CustomProgressBar(context)
    private val parts = arrayOfNulls<CharSequence>(2)

    var isCalculateVisible: Boolean
        get() = calculateProgress.visibility == View.VISIBLE
        set(value) {
            calculateProgress.visibility = if (value) View.VISIBLE else View.GONE
            priceLayout.visibility = if (value) View.GONE else View.VISIBLE
        }

    var isOrderVisible: Boolean
        get() = orderText.visibility == View.VISIBLE
        set(value) {
            orderText.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val text = attrs?.let {
            val a = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text))
            a.getText(0).also { a.recycle() }
        }
        parts[0] = text
        orderText.text = text
        addView(orderText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        priceLayout.orientation = VERTICAL
        priceLayout.addView(priceTitle)
        priceLayout.addView(priceSubtitle)
        addView(priceLayout)
        addView(calculateProgress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isCalculateVisible = false
        orderText.setOnClickListener { callbacks?.onButtonClick() }
        priceLayout.setOnClickListener { callbacks?.onPriceClick() }
    }

    fun setButtonText(index: Int, text: CharSequence?) {
        parts[index] = text
        orderText.text = parts.filterNotNull().filter { it.isNotEmpty() }.joinToString("\n")
    }

    fun setPriceTitleText(text: CharSequence?) {
        priceTitle.text = text
    }

    fun setPriceSubtitleText(text: CharSequence?) {
        priceSubtitle.text = text
        priceSubtitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    val priceTitleText: CharSequence?
        get() = priceTitle.text

    private var detailsVisible = false

    /** Shows or hides the price part (title, subtitle or spinner) beside the label. */
    fun setPriceVisible(visible: Boolean) {
        if (visible) {
            priceLayout.visibility = if (isLoading()) View.GONE else View.VISIBLE
        } else {
            priceLayout.visibility = View.GONE
            calculateProgress.visibility = View.GONE
        }
    }

    /** The spinner takes the price's place while the price is calculated. */
    fun setLoading(loading: Boolean) {
        isCalculateVisible = loading
    }

    fun isLoading(): Boolean = isCalculateVisible

    /** Whether the price has details to open (a tap on the price then opens them). */
    fun setDetailsVisible(visible: Boolean) {
        detailsVisible = visible
    }

    fun isDetailsVisible(): Boolean = detailsVisible
}
