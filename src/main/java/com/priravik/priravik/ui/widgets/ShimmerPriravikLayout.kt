package com.priravik.priravik.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/** The frame around placeholder content while it loads: grey cards and rows stand for the items to come. */
class ShimmerPriravikLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun setup(cardsCount: Int, itemsCount: Int = 0, content: ViewGroup) = addItems(cardsCount, itemsCount, content)

    /** Adds [cardsCount] placeholder cards, then [itemsCount] placeholder rows, to [container]. */
    fun addItems(cardsCount: Int, itemsCount: Int, container: ViewGroup) {
        repeat(cardsCount) { container.addView(placeholder(CARD_HEIGHT_DP)) }
        repeat(itemsCount) { container.addView(placeholder(ITEM_HEIGHT_DP)) }
    }

    private fun placeholder(heightDp: Int): View {
        val density = resources.displayMetrics.density
        val margin = (MARGIN_DP * density).toInt()
        return View(context).apply {
            setBackgroundColor(PLACEHOLDER_COLOR)
            // Heights and margins are dp times density, truncated: at density 2.0 a card is 192 px
            // tall and a row 96 px, each with 16 px on every side.
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (heightDp * density).toInt())
                .apply { setMargins(margin, margin, margin, margin) }
        }
    }

    private companion object {
        const val CARD_HEIGHT_DP = 96
        const val ITEM_HEIGHT_DP = 48
        const val MARGIN_DP = 8
        /**
         * The alpha is 0x1F of 0xFF, about 12% black over whatever lies behind.
         */
        val PLACEHOLDER_COLOR = Color.argb(0x1F, 0, 0, 0)
    }
}
