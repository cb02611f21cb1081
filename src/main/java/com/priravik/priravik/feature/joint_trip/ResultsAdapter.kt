package com.priravik.priravik.feature.joint_trip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.SearchResultJointTrip

/**
 * The joint trips a search found. A tap reports the trip; the booked one is shown selected, and
 * while a trip is selected the list takes no other choice (the selection is locked).
 */
class ResultsAdapter(
    private val context: Context,
    results: List<SearchResultJointTrip>,
    private val listener: Listener
) : RecyclerView.Adapter<ResultsAdapter.Holder>() {

    interface Listener {
        fun onTripSelected(position: Int, item: SearchResultJointTrip?)
    }

    private val results = ArrayList(results)
    private var selectedId: Long? = null

    fun items(): List<SearchResultJointTrip> = results

    fun update(results: List<SearchResultJointTrip>) {
        this.results.clear()
        this.results.addAll(results)
        notifyDataSetChanged()
    }

    fun selectTrip(id: Long?) {
        selectedId = id
        notifyDataSetChanged()
    }

    /** A trip is selected (being booked): other taps are ignored. */
    fun isSelectionLocked(): Boolean = selectedId != null

    /** The selected trip's row, -1 when none is selected. */
    fun selectedPosition(): Int = results.indexOfFirst { it.id != null && it.id == selectedId }

    override fun getItemCount(): Int = results.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_joint_trip_result, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = results[position]
        holder.title.text = item.title ?: context.getString(R.string.joint_trip_result_title, item.id ?: 0L)
        holder.details.text = context.getString(R.string.joint_trip_result_details, item.departure.orEmpty(), item.freeSeats ?: 0)
        holder.itemView.isSelected = item.id != null && item.id == selectedId
        holder.itemView.setOnClickListener { listener.onTripSelected(holder.bindingAdapterPosition, item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.joint_trip_result_title)
        val details: TextView = view.findViewById(R.id.joint_trip_result_details)
    }
}
