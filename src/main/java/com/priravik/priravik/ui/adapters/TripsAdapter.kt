package com.priravik.priravik.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Trip
import com.priravik.base.R
import com.priravik.priravik.struct.status.Status

/**
 * The trips tab's list: each trip with its title and the description the listener builds, a tap
 * opens it, "Repeat" and "Return trip" copy it into a new order (same or reversed route), a long
 * tap copies it as it is.
 */
class TripsAdapter(
    context: Context,
    private val listener: Listener,
    private var trips: ArrayList<Trip>,
    private var cityId: Int
) : RecyclerView.Adapter<TripsAdapter.Holder>() {

    interface Listener {
        /** [copy]: true repeats the route, false reverses it. */
        fun onTripAction(trip: Trip?, copy: Boolean)
        fun onTripClick(trip: Trip?)
        fun onTripShown(trip: Trip?)
        fun getTripDescription(trip: Trip?): CharSequence?
        fun getCityId(trip: Trip?): Int?
        fun onCopyTrip(trip: Trip?)
    }

    private val inflater = LayoutInflater.from(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.trip_title)
        val description: TextView = view.findViewById(R.id.trip_description)
        val repeat: View = view.findViewById(R.id.trip_repeat)
        val back: View = view.findViewById(R.id.trip_return)
    }

    /**
     * Takes the new list. When only the contents of the same trips changed, the rows are refreshed
     * here and true is returned; otherwise false, and the caller rebinds the whole list.
     */
    fun setItems(items: List<Trip>, cityId: Int): Boolean {
        val sameTrips = items.map { it.id } == trips.map { it.id } && cityId == this.cityId
        trips = ArrayList(items)
        this.cityId = cityId
        if (sameTrips) notifyItemRangeChanged(0, trips.size)
        return sameTrips
    }

    override fun getItemCount(): Int = trips.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(inflater.inflate(R.layout.item_trip, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val trip = trips[position]
        holder.title.text = (trip as? Status)?.title()
        holder.description.text = listener.getTripDescription(trip)
        // Active trips are followed, not copied.
        holder.repeat.visibility = if (trip.isActive) View.GONE else View.VISIBLE
        holder.back.visibility = holder.repeat.visibility
        holder.itemView.setOnClickListener { listener.onTripClick(trip) }
        holder.itemView.setOnLongClickListener { listener.onCopyTrip(trip); true }
        holder.repeat.setOnClickListener { listener.onTripAction(trip, true) }
        holder.back.setOnClickListener { listener.onTripAction(trip, false) }
        listener.onTripShown(trip)
    }
}
