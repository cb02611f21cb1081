/*
 * Lists the rider's trips and returns the chosen trip's id through the fragment result API. show
 * registers a listener under a fixed result key on the activity's fragment manager, then swaps
 * this fragment into the given container on the back stack. pick writes the result, with -1
 * meaning "no trip", and pops the back stack; the listener turns -1 back into null. The list fills
 * in once the trips load in the view's lifecycle scope.
 */
package com.priravik.priravik.feature.ticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.binding.BindRideBinding
import app.binding.BoundRouteItemBinding
import app.binding.RidesBinding
import app.di.BaseApplication
import app.model.Trip
import com.priravik.base.R
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.launch
import utils.TripUtils

/**
 * The trip picker of support: the rider's trips under a toolbar, over the screen's container. A tap hands the
 * trip's id to the screen below; the toolbar's arrow hands over no trip.
 */
class BindRideFragment : Fragment() {

    companion object {
        private const val RESULT = "bind_ride"
        private const val TRIP_ID = "trip_id"

        /** Shows the picker in [containerId]; [onPicked] gets the trip picked, or null for none. */
        fun show(activity: FragmentActivity, containerId: Int, onPicked: (Long?) -> Unit) {
            val manager = activity.supportFragmentManager
            // Registering again under the same key replaces the earlier listener, which lives as
            // long as the activity. For example, pick(42) stores 42 and onPicked gets 42, while
            // pick(null) stores -1 and onPicked gets null.
            manager.setFragmentResultListener(RESULT, activity) { _, result ->
                onPicked(result.getLong(TRIP_ID, -1L).takeIf { it != -1L })
            }
            // The back stack entry is what pick pops to close the picker and bring back the
            // container's previous content.
            manager.beginTransaction().replace(containerId, BindRideFragment()).addToBackStack(RESULT).commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BindRideBinding.inflate(inflater, container, false)
        // Attached straight to the picker's root, so the trips list sits in the same layout as the
        // toolbar.
        val rides = RidesBinding.inflate(inflater, binding.root, true)
        binding.toolbar.toolbar.setTitle(R.string.bind_ride_title)
        binding.toolbar.toolbar.setNavigationIcon(R.drawable.bind_ride_close)
        binding.toolbar.toolbar.setNavigationContentDescription(R.string.bind_ride_none)
        binding.toolbar.toolbar.setNavigationOnClickListener { pick(null) }
        val graph = (requireContext().applicationContext as BaseApplication).graph
        viewLifecycleOwner.lifecycleScope.launch {
            // A thrown error or a null list both become an empty list, so a failed load shows no
            // rows instead of failing.
            val trips = runCatching { graph.tripsInteractor.getTrips() }.getOrNull().orEmpty()
            // With no current city, -1 is handed to the route formatter.
            rides.tripsList.adapter = RidesAdapter(trips, graph.authRepository.getCurrentUser().city?.id ?: -1)
        }
        return binding.root
    }

    private fun pick(tripId: Long?) {
        // The result is set before the pop, so the listener gets the trip even though this
        // fragment is leaving.
        parentFragmentManager.setFragmentResult(RESULT, bundleOf(TRIP_ID to (tripId ?: -1L)))
        parentFragmentManager.popBackStack()
    }

    /** A trip a row: its title (or status), route and description. */
    private inner class RidesAdapter(private val trips: List<Trip>, private val cityId: Int) :
        RecyclerView.Adapter<RidesAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val row: BoundRouteItemBinding = BoundRouteItemBinding.bind(view)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bound_route, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val trip = trips[position]
            val row = holder.row
            when (trip) {
                is Status -> {
                    // A Status row with no title shows its status text in its place.
                    row.boundTitle.text = trip.title() ?: trip.getStatus(requireContext(), null)
                    row.route.text = TripUtils.getRouteText(cityId, trip.route)
                    row.dateTime.text = trip.description
                }
                is ShortJointTrip -> {
                    row.boundTitle.text = trip.title
                    row.route.text = TripUtils.joinAddresses(trip.points?.map { it.address })
                    row.dateTime.text = trip.description
                }
            }
            // The row layout has status and remove controls that the picker never shows.
            row.status.visibility = View.GONE
            row.remove.visibility = View.GONE
            row.boundPanel.setOnClickListener { pick(trip.id) }
        }

        override fun getItemCount() = trips.size
    }
}
