/*
 * Shows a list of SharePromoResponseEx items as rows with a picture and a title, and reports taps
 * on those rows. Each bind takes the picture from PictureCache if it is there, or shows a
 * placeholder. Every row's click goes through one shared ClickThrottler. The throttler looks up
 * the item at the row's current position and passes it, along with the row's ImageView, to the
 * PremiumItemListener. setPremiumList swaps in a whole new list and redraws every row.
 */
package com.priravik.priravik.feature.premium

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.SharePromoResponseEx
import dependencies.AppComponent
import app.account.storage.PictureCache
import app.account.storage.PictureType
import app.ui.FontManager

internal class PremiumAdapter(private val context: Context, private val callback: PremiumItemListener,
                              private var premiumList: List<SharePromoResponseEx> = ArrayList()) : RecyclerView.Adapter<PremiumAdapter.PremiumViewHolder>() {

    /**
     * Fetched once when the adapter is built. onBindViewHolder reads pictures from it
     * synchronously and does not wait for a download.
     */
    private var imageLoader: PictureCache = AppComponent.getInstance(context).getSessionStore()
    /**
     * A single throttler serves every row, so the 1000 ms window covers the whole list. If row A
     * is tapped and row B is tapped 500 ms later, the tap on B is dropped.
     */
    private val clickThrottler = object : ClickThrottler(1000) {

        override fun onClick(holder: PremiumViewHolder) {
            // The position is read at click time, not captured at bind time, so it matches the
            // list current when the tap happens. NO_POSITION covers a row that is being removed or
            // is waiting for a layout after a data change.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return

            callback.onItemClicked(premiumList[position], holder.pictureView)
        }
    }

    fun setPremiumList(premiumList: List<SharePromoResponseEx>) {

        // Keeps the given list reference rather than a copy. notifyDataSetChanged then rebinds
        // every visible row.
        this.premiumList = premiumList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PremiumViewHolder, position: Int) {
        val premiumItem = premiumList[position]
        // A null result means the picture is not cached. Every bind sets either the bitmap or the
        // placeholder, so a recycled holder never keeps the previous row's picture.
        var pic = imageLoader.getPicture(premiumItem.getImage(), PictureType.PRIMARY)
        if (pic != null)
            holder.pictureView.setImageBitmap(pic)
        else
            holder.pictureView.setImageResource(R.drawable.placeholder_image)

        holder.titleView.text = premiumItem.getTitle()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PremiumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_premium,
                parent, false)
        val holder = PremiumViewHolder(view)
        // The listener is set once per holder, at creation, not on each bind; the item is resolved
        // at click time through adapterPosition.
        holder.itemView.setOnClickListener { clickThrottler.handleClick(holder) }
        return holder
    }

    override fun getItemCount(): Int {
        return premiumList.size
    }

    internal class PremiumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var pictureView: ImageView = itemView.findViewById(R.id.premium_picture)
            private set
        var titleView: TextView = itemView.findViewById(R.id.premium_title)
            private set

        init {
            // The title font is applied once per holder, and recycled holders keep it.
            FontManager.setMedium(this.titleView)
        }
    }

    // Drops clicks that arrive within minimumInterval of the last accepted one.
    abstract class ClickThrottler(private val minimumInterval: Long) {
        /**
         * Stays null until the first accepted click, so the first click always gets through.
         */
        private var lastClickTime: Long? = null

        fun handleClick(holder: PremiumViewHolder) {
            val currentTimeStamp = SystemClock.uptimeMillis()
            // The comparison is strict: with a 1000 ms interval, a click exactly 1000 ms after the
            // last accepted one is dropped, and one at 1001 ms passes. Dropped clicks do not move
            // lastClickTime.
            if (this.lastClickTime == null || currentTimeStamp - this.lastClickTime!! > minimumInterval) {
                this.lastClickTime = currentTimeStamp
                this.onClick(holder)
            }
        }

        abstract fun onClick(holder: PremiumViewHolder)
    }

    interface PremiumItemListener {
        fun onItemClicked(item: SharePromoResponseEx, view: View)
    }
}
