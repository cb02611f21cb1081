package offers

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.auction.AuctionOffer
import utils.dpToPx

/**
 * The list of a trip's auction offers: one row per offer with "accept" and "decline"; tapping a row
 * selects it. [profileId] and [cityId] are the rider's (0 without a profile).
 */
class ContactPickerDialog(
    private val context: Context,
    offers: List<AuctionOffer>,
    private val listener: ContactPickerListener,
    private val profileId: Long,
    private val cityId: Long
) : RecyclerView.Adapter<ContactPickerDialog.OfferHolder>() {

    interface ContactPickerListener {
        fun onOfferSelected(offerId: String)
        /** The rider accepts the offer. */
        fun onOfferSelected2(offerId: String)
        /** The rider declines the offer. */
        fun onOfferRejected(offerId: String)
    }

    class OfferHolder(val row: LinearLayout, val title: TextView, val accept: Button, val decline: Button) : RecyclerView.ViewHolder(row)

    private val offers = offers.toMutableList()
    private var selectedPosition = RecyclerView.NO_POSITION

    /** The auction's offers now: the list is replaced and redrawn; offers beyond the old count come as inserted (the trip screen sounds them). */
    fun updateOffers(list: List<AuctionOffer>) {
        val added = list.size - offers.size
        offers.clear()
        offers.addAll(list)
        if (added > 0) {
            notifyItemRangeChanged(0, list.size - added)
            notifyItemRangeInserted(list.size - added, added)
        } else notifyDataSetChanged()
    }

    /** The selected row, or -1 when none is. */
    fun getSelectedPosition(): Int = selectedPosition

    override fun getItemCount(): Int = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferHolder {
        val padding = context.dpToPx(8)
        val title = TextView(context).apply { layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }
        val accept = Button(context).apply { setText(R.string.offer_accept) }
        val decline = Button(context).apply { setText(R.string.offer_decline) }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(title)
            addView(decline)
            addView(accept)
        }
        return OfferHolder(row, title, accept, decline)
    }

    override fun onBindViewHolder(holder: OfferHolder, position: Int) {
        val offerId = offers[position].id ?: ""
        holder.title.text = offerId
        holder.row.isSelected = position == selectedPosition
        holder.row.setOnClickListener {
            val previous = selectedPosition
            selectedPosition = holder.bindingAdapterPosition
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            listener.onOfferSelected(offerId)
        }
        holder.accept.setOnClickListener { listener.onOfferSelected2(offerId) }
        holder.decline.setOnClickListener { listener.onOfferRejected(offerId) }
    }
}
