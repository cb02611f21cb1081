/*
 * Shows tariff rows in a RecyclerView and passes taps to an optional OnTariffClickListener. The
 * caller hands over a whole list through setItems, which redraws every row. onBindViewHolder then
 * fills a TariffViewHolder from the TariffItem at that position, choosing the selection styling,
 * the info button, which price to show and the divider. Click listeners are attached once per
 * holder and look up the item only when tapped, so they stay correct after rows are recycled or
 * the list is replaced.
 */
package app.tariff

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.BooleanUtils
import app.extensions.ViewUtils
import ui.ThrottledClickListener
import app.ui.FontManager
import utils.ThreadUtils
import com.priravik.base.R
import com.priravik.tools.ViewExtension
import kotlin.math.max

class TariffAdapter(private val callbacks: OnTariffClickListener?) :
    RecyclerView.Adapter<TariffAdapter.TariffViewHolder>() {

    /**
     * setItems replaces this whole list, and every lookup uses getOrNull, so a stale position
     * yields null instead of throwing.
     */
    private var items: List<TariffItem> = emptyList()

    fun setItems(items: List<TariffItem>) {
        this.items = items
        // Every row is rebound, which also refreshes the divider rule that depends on the item
        // count.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_tariff, parent, false)

        val holder = TariffViewHolder(view)

        holder.infoView.setOnClickListener(object : ThrottledClickListener(1_000) {
            override fun onViewClick(v: View?) {
                // The position is read at click time because the holder gets reused for other
                // rows; on NO_POSITION the tap is ignored.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    val item = items.getOrNull(pos)
                    if (item != null) {
                        callbacks?.onItemInfoClicked(item)
                    }
                }
            }
        })

        // Row taps go through the same position checks to onItemSelected; when callbacks is null,
        // both kinds of tap do nothing.
        holder.itemView.setOnClickListener { this.onItemClick(holder, it) }

        return holder
    }

    private fun onItemClick(holder: TariffViewHolder, v: View) {
        val pos = holder.bindingAdapterPosition
        if (pos != RecyclerView.NO_POSITION) {
            val item = items.getOrNull(pos)
            if (item != null) callbacks?.onItemSelected(item)
        }
    }

    /**
     * The checkbox is visible only when isSelected is true. When hasSelection is true, the box is
     * checked to match, and an unselected row gets the selector background and TextViewStyle back.
     * When hasSelection is false, the box is unchecked, the background is cleared, the price gets
     * the secondary style and the title gets the regular font.
     */
    private fun bindSelection(hasSelection: Boolean, isSelected: Boolean, holder: TariffViewHolder) {
        ViewUtils.showIf(holder.checkBox, isSelected)
        if (hasSelection) {
            holder.checkBox.isChecked = isSelected

            if (!isSelected) {
                holder.checkBox.isChecked = false

                ViewExtension.setBackground(
                    holder.itemView,
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.selector
                    )
                )
                TextViewCompat.setTextAppearance(holder.priceView, R.style.TextViewStyle)
            }
        } else {
            holder.checkBox.isChecked = false

            ViewExtension.setBackground(holder.itemView, null)
            TextViewCompat.setTextAppearance(holder.priceView, R.style.TextViewStyleSecondary)

            FontManager.setRegular(holder.titleView)
        }
    }

    override fun onBindViewHolder(holder: TariffViewHolder, i: Int, payloads: MutableList<Any>) {
        // Payloads are ignored, so a partial update rebinds the whole row.
        onBindViewHolder(holder, i)
    }

    override fun onBindViewHolder(holder: TariffViewHolder, i: Int) {
        val context = holder.itemView.context
        val tariffItem = items.getOrNull(i)
        bindSelection(
            BooleanUtils.isTrue(tariffItem?.isSelected),
            BooleanUtils.isTrue(tariffItem?.isMultiply),
            holder
        )

        // This runs after bindSelection, whose setTextAppearance call may change the price font,
        // so the price always ends up regular.
        FontManager.setRegular(holder.priceView)

        holder.titleView.text = tariffItem?.title

        holder.subtitleView.text = tariffItem?.subtitle
        ViewUtils.showIf(
            holder.subtitleView,
            tariffItem?.subtitle.isNullOrBlank().not()
        )

        // The info button needs all three conditions: canUseWebView, the FEATURE_WEBVIEW system
        // feature and isDescriptionEnabled.
        if (ThreadUtils.canUseWebView(context) &&
            holder.itemView.context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
            && BooleanUtils.isTrue(tariffItem?.isDescriptionEnabled)
        ) {

            ViewUtils.show(holder.infoView)
            holder.infoView.contentDescription =
                holder.itemView.context.getString(R.string.TariffDetails)
        } else {
            ViewUtils.hide(holder.infoView)
        }

        // Show the price with its feed time, otherwise fall back to the minimum price
        if (!tariffItem?.price.isNullOrEmpty()) {
            // price is checked with isNullOrEmpty but minPrice with isNullOrBlank. For example,
            // price null with minPrice "from 10" shows "from 10" and no feed time.
            ViewUtils.show(holder.priceView)
            holder.priceView.text = tariffItem?.price

            if (!tariffItem?.feedTime.isNullOrEmpty()) {
                holder.feedTimeView.text = tariffItem?.feedTime
                ViewUtils.show(holder.feedTimeView)
            } else {
                ViewUtils.hide(holder.feedTimeView)
            }
        } else if (tariffItem?.minPrice.isNullOrBlank().not()) {
            holder.priceView.text = tariffItem?.minPrice
            ViewUtils.show(holder.priceView)
            ViewUtils.hide(holder.feedTimeView)
        } else {
            ViewUtils.hide(holder.priceView)
            ViewUtils.hide(holder.feedTimeView)
        }

        // measure(0, 0) uses UNSPECIFIED specs, which give the text's natural width. minWidth only
        // grows: a recycled holder at 120px stays at 120px when new text measures 80px, so the
        // columns never shrink while scrolling.
        holder.priceView.measure(0, 0)
        holder.priceView.minWidth = max(holder.priceView.minWidth, holder.priceView.measuredWidth)

        holder.feedTimeView.measure(0, 0)
        holder.feedTimeView.minWidth =
            max(holder.feedTimeView.minWidth, holder.feedTimeView.measuredWidth)

        // Only multiply rows get a divider, and the last row never does; with 3 items, rows 0 and
        // 1 qualify.
        ViewUtils.showIf(
            holder.dividerView,
            BooleanUtils.isTrue(tariffItem?.isMultiply) && i < itemCount - 1
        )
    }

    data class TariffItem(
        val id: Int,
        val title: String?,
        val subtitle: String?,
        val price: String?,
        val minPrice: String?,
        val feedTime: String?,
        val isSelected: Boolean,
        val isMultiply: Boolean,
        val isDescriptionEnabled: Boolean
    )

    class TariffViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val subtitleView: TextView
        val checkBox: CheckBox
        val priceView: TextView
        val feedTimeView: TextView
        val dividerView: View
        val infoView: View

        /**
         * Views are looked up once per holder, and here the subtitle and price get the regular
         * font.
         */
        init {
            titleView = itemView.findViewById(R.id.tariff_title)
            subtitleView = itemView.findViewById(R.id.tariff_subtitle)
            infoView = itemView.findViewById(R.id.tariff_info)
            checkBox = itemView.findViewById(R.id.tariff_checked)
            priceView = itemView.findViewById(R.id.tariff_price)
            feedTimeView = itemView.findViewById(R.id.tariff_feed_time)
            dividerView = itemView.findViewById(R.id.item_divider)

            FontManager.setRegular(subtitleView, priceView)
        }
    }

    interface OnTariffClickListener {
        fun onItemSelected(item: TariffItem)
        fun onItemInfoClicked(item: TariffItem)
    }
}
