package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.ServiceRoutePoint
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.struct.status.AllowedChangesResponse
import com.priravik.priravik.ui.widgets.RoutePointView
import routepoints.RoutePointItem
import routepoints.RoutePointsState

/**
 * The extra points of a route (stops after the departure), one RoutePointView a row. A tap on the
 * row picks its address, the comment chip edits its meet point, the clear icon removes the stop.
 */
class RoutePointAdapter(
    private val context: Context,
    private val listener: Listener
) : RecyclerView.Adapter<RoutePointAdapter.PointHolder>() {

    interface Listener {
        fun onPointClick(position: Int)
        fun onCommentClick(position: Int)
        fun onRemoveClick(position: Int)
    }

    private var points: List<RoutePoint> = emptyList()
    private var servicePoints: Map<Int, ServiceRoutePoint> = emptyMap()
    private var allowedChanges: AllowedChangesResponse? = null
    private var recyclerView: RecyclerView? = null

    fun setPoints(points: List<RoutePoint>) {
        this.points = points
        notifyDataSetChanged()
    }

    /** The order's route points, and the service points standing in for some of them (by index). */
    fun submit(points: List<RoutePoint>, servicePoints: Map<Int, ServiceRoutePoint>) {
        this.servicePoints = servicePoints
        setPoints(points)
    }

    /** The edited trip's route rows, and what may be changed on them. */
    fun update(items: List<RoutePointItem>, state: RoutePointsState) {
        allowedChanges = state.allowedChanges
        setPoints(items.map { it.point })
    }

    fun hasFilledPoints(): Boolean = points.any { it.response != null }

    /** Whether any point is filled, so the list shows more than empty rows. */
    fun isExpanded(): Boolean = points.any { !it.isEmpty }

    /** Brings point [index] into view and opens its address search (e.g. when it must be filled). */
    fun focusPoint(index: Int) {
        if (index !in points.indices) return
        recyclerView?.scrollToPosition(index)
        listener.onPointClick(index)
    }

    /** Opens the meet point of point [index]; false when that point has no address yet. */
    fun showMeetPoints(index: Int): Boolean {
        if (points.getOrNull(index)?.response == null) return false
        listener.onCommentClick(index)
        return true
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun getItemCount(): Int = points.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointHolder =
        PointHolder(LayoutInflater.from(context).inflate(R.layout.new_route_point, parent, false))

    override fun onBindViewHolder(holder: PointHolder, position: Int) {
        holder.bind(points[position])
    }

    inner class PointHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val pointView: RoutePointView = itemView.findViewById(R.id.rpvPoint)

        init {
            pointView.setButtonClickListener { withPosition(listener::onPointClick) }
            pointView.setCommentClickListeners({ withPosition(listener::onCommentClick) }, null)
            pointView.setButtonEndFirstIconClickListener { withPosition(listener::onRemoveClick) }
        }

        fun bind(point: RoutePoint) {
            val response = point.response
            val servicePoint = servicePoints[bindingAdapterPosition]
            pointView.setButtonTitle(servicePoint?.getName() ?: point.getTitle(null) ?: point.meta?.title ?: context.getString(R.string.Address))
            pointView.setButtonSubtitle(point.getSubtitle())
            // Only a filled stop can be cleared, and only a filled one has a meet point to edit.
            pointView.setButtonEndFirstIconVisible(response != null && allowedChanges?.canChangeOtherPoints != false)
            pointView.setButtonEndFirstIconResource(R.drawable.ic_clear)
            pointView.setCommentVisible(response != null && point.meta?.isCommentEnabled != false)
            pointView.setCommentText(response?.comment ?: context.getString(R.string.meet_point_hint), response?.comment.isNullOrEmpty())
        }

        private fun withPosition(action: (Int) -> Unit) {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) action(position)
        }
    }
}
