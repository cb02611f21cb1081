package com.priravik.priravik.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.priravik.base.R
import android.widget.ImageView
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
    private val detailsMark = ImageView(context).apply { setImageResource(R.drawable.ic_chevron_small_right) }
    private var priceVisible = true
    private val parts = arrayOfNulls<CharSequence>(2)

    var isCalculateVisible: Boolean
        get() = calculateProgress.visibility == View.VISIBLE
        set(value) {
            calculateProgress.visibility = if (value) View.VISIBLE else View.GONE
            priceLayout.visibility = if (value || !priceVisible) View.GONE else View.VISIBLE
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
        priceLayout.addView(detailsMark)
        detailsMark.visibility = View.GONE
        addView(calculateProgress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isCalculateVisible = false
        orderText.setOnClickListener { callbacks?.onButtonClick() }
        priceLayout.setOnClickListener { callbacks?.onPriceClick() }
    }

    fun setButtonText(index: Int, text: CharSequence?) {
        parts[index] = text
        // the label shows once: the non-empty part of the highest index (the code's label over the layout's text)
        orderText.text = parts.lastOrNull { !it.isNullOrEmpty() }
    }

    /** Enables the button part [index] (0: the label). */
    fun setButtonEnabled(index: Int, enabled: Boolean) {
        if (index == 0) orderText.isEnabled = enabled
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }

    fun setPriceTitleText(text: CharSequence?) {
        priceTitle.text = text
    }

    fun setPriceSubtitleText(text: CharSequence?) {
        priceSubtitle.text = text
        priceSubtitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The price title as shown. */
    val priceTitleText: CharSequence?
        get() = priceTitle.text

    /** Shows or hides the price part; a running calculation keeps it hidden until it ends. */
    fun setPriceVisible(visible: Boolean) {
        priceVisible = visible
        isCalculateVisible = isCalculateVisible
    }

    /** The mark that the price has details to open. */
    fun setDetailsVisible(visible: Boolean) {
        detailsMark.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isDetailsVisible(): Boolean = detailsMark.visibility == View.VISIBLE

    /** The spinner in place of the price while it is calculated. */
    fun setLoading(loading: Boolean) {
        isCalculateVisible = loading
    }

    fun isLoading(): Boolean = isCalculateVisible
}
