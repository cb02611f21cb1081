/*
 * Drives a RecyclerView that shows a route as a list of editable points, using one row layout for
 * ordinary points and another for delivery and marketplace entries. The adapter owns the points
 * list and reorders it in place while the user drags rows, and it reports user actions only
 * through RoutePointCallbacks. Rows are bound from points together with the optional
 * allowedChanges and deliveryInfo, which gate editing, deleting and dragging and enrich subtitles.
 * A drag finishes with onPointsChanged carrying every point's response. A PositionPayload partial
 * bind re-binds a row and animates its height.
 */
package app.ui.adapters

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import app.analytics.OpenCloseContract
import app.extensions.gone
import app.extensions.invisible
import app.extensions.isDisplayed
import app.extensions.isTrue
import app.extensions.setVisible
import app.extensions.show
import ui.ThrottledClickListener
import app.interactor.AuthRepository
import app.ui.FontManager
import app.utils.AnimationHelper
import utils.ThreadUtils
import utils.dpToPx
import com.google.android.material.chip.Chip
import com.priravik.base.R
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.struct.status.AllowedChangesResponse
import com.priravik.tools.StringExtension
import com.priravik.tools.ViewExtension
import dependencies.AppComponent

/**
 * The points list passed in is mutated directly by drag reordering, so the caller's list sees the
 * new order as well. createOrder enables collapsing of points flagged hidden, and
 * canDragFirstAndEmptyPoints lifts the empty-target and drop-range limits on dragging.
 */
open class RoutePointAdapter2(
        private val context: Context,
        private var points: MutableList<RoutePoint>,
        val mCallbacks: RoutePointCallbacks,
        private val createOrder: Boolean = false,
        private val useDragAndDrop: Boolean = true,
        private val canDragFirstAndEmptyPoints: Boolean = false,
        private val enableCommentByDefault: Boolean = true,
        private val alwaysShowPointCity: Boolean = false,
        ): RecyclerView.Adapter<RoutePointAdapter2.BaseViewHolder>() {

    /**
     * These strings are matched against point.meta?.type both when picking a view type and when
     * routing a row click.
     */
    companion object {
        const val MARKETPLACE_POINT = "marketplace"
        const val DELIVERY_POINT = "delivery"
        const val POINT = "point"
    }

    /**
     * Every position argument is the holder's adapter position read at the moment of the user
     * action, so it matches the current order of points. onPointSelected has an empty default
     * body, so implementers may leave it out.
     */
    interface RoutePointCallbacks {
        fun onPointUpdated(position: Int, title: String?, subtitle: String?, hint: String?)
        fun onPointSelected(position: Int, title: String, showAddressesList: Boolean?) {}
        fun onDeleteClick(position: Int)

        fun onMeetHintClick(position: Int, meetHint: String, view: View)
        fun onPointsChanged(points: List<RoutePointResponse?>)
        fun onDeliveryPointClick(position: Int, point: RoutePoint?)
        fun onMarketplaceClick()
    }

    /**
     * config supplies the current user's city id used when building titles, and openCloseContract
     * receives trackOpen and trackClose from the comment chip handlers.
     */
    private val config: AuthRepository
    private val openCloseContract: OpenCloseContract

    private var recyclerView: RecyclerView? = null

    /**
     * While allowedChanges is null, no editing restriction applies anywhere in the adapter. A
     * non-null deliveryInfo adds sender and recipient details to the subtitles of the first two
     * points.
     */
    private var deliveryInfo: DeliveryInfo? = null
    private var allowedChanges: AllowedChangesResponse? = null
    private var rotateAnimation: Animation? = AnimationUtils.loadAnimation(context, R.anim.rotate)

    /**
     * reorderPoints can refuse a move by returning early without saying so, so this checks by
     * identity whether the moved item actually landed at the target before notifying. Example: if
     * the first point is locked, a move from 2 to 0 leaves a different item at index 0, so the
     * method returns false and notifyItemMoved is skipped.
     */
    private fun moveItemIfAllowed(from: Int, to: Int): Boolean {
        if (from == to) return false
        val moving = points[from]
        reorderPoints(from, to)
        if (points[to] !== moving) return false
        notifyItemMoved(from, to)
        return true
    }

    /**
     * Long-press drag is turned off, so a long press alone does not start a drag on these rows.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean = false

        // The result of moveItemIfAllowed is ignored, so every drag step is reported to
        // ItemTouchHelper as handled.
        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            moveItemIfAllowed(vh.adapterPosition, target.adapterPosition)
            return true
        }

        // Only vertical drag is offered, and only for rows isDraggable accepts. Swipe flags are
        // always 0, so swiping never triggers even though swipe is reported as enabled.
        override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int {
            if (isDraggable(vh, vh.adapterPosition)) {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN

                return makeMovementFlags(dragFlags, 0)
            } else {
                return makeMovementFlags(0, 0)
            }
        }

        override fun isItemViewSwipeEnabled(): Boolean = true

        // While a row is dragged it gets an opaque background. onBindViewHolder resets this to
        // transparent on the next bind.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            when(actionState) {
                ItemTouchHelper.ACTION_STATE_DRAG -> {
                    viewHolder?.itemView?.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_item_normal_state))
                }
                // Idle follows the end of a drag, so the callback gets the final order. It
                // receives one entry per point, with null for points that have no response yet.
                ItemTouchHelper.ACTION_STATE_IDLE -> {
                    mCallbacks.onPointsChanged(points.map { it.response }.toList())
                }
            }


        }
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        // Unless canDragFirstAndEmptyPoints is set, a drop needs more than two points and a target
        // in 0..size-2, so the last row is never a drop target. Example: with 4 points, only
        // targets 0, 1 and 2 are accepted.
        override fun canDropOver(
                recyclerView: RecyclerView,
                current: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
        ): Boolean {

            return if (canDragFirstAndEmptyPoints) {
                true
            } else {
                points.size > 2 && target.adapterPosition >= 0 && target.adapterPosition <= points.size - 2
            }
        }

    })

    init {
        val component = AppComponent.getInstance(context)
        config = component.getCoreService()
        openCloseContract = component.getOrderRepository()
    }

    /**
     * The subtitle text is always overwritten, with an empty string when it is null, so a recycled
     * row never keeps an old subtitle. The subtitle view is hidden when the value is null or
     * blank.
     */
    private fun bindTitleAndSubtitle(holder: BaseViewHolder, title: String?, subtitle: String?) {
        holder.titleView.text = title
        holder.subtitleView.text = subtitle ?: ""
        holder.subtitleView.setVisible(!subtitle.isNullOrBlank())
    }

    /**
     * A collapsed row is set to GONE and its height to 0, and a shown row gets WRAP_CONTENT back.
     * The visibility check first means the layout params are only touched when the state actually
     * flips.
     */
    private fun setItemVisible(holder: BaseViewHolder, visible: Boolean) {
        if (visible) {
            if (!holder.itemView.isDisplayed()) {
                holder.itemView.show()
                holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            if (holder.itemView.isDisplayed()) {
                holder.itemView.gone()
                holder.itemView.layoutParams.height = 0
            }
        }
    }

    /**
     * The order of checks matters. The last point is handled first, so it is draggable whenever it
     * is non-empty, even if allowedChanges locks other points. Example: with 3 points, position 2
     * returns true as soon as its point is non-empty. Otherwise a locked first point, locked other
     * points, or an empty first point block the drag.
     */
    private fun isDraggable(holder: RecyclerView.ViewHolder, position: Int): Boolean {
        if (position == points.size - 1) {
            return !points[position].isEmpty()
        }

        if (allowedChanges != null && !allowedChanges!!.canChangeFirstPoint.isTrue()) {
            if (position == 0) return false
        }

        if (allowedChanges != null && !allowedChanges!!.canChangeOtherPoints.isTrue()) {
            if (position in 1..(points.size - 1)) return false
        }

        if (position == 0) {
            if (points[0].isEmpty()) return false
        }

        return true
    }

    /**
     * Binding branches on view type, then on whether the point has a response, then on position.
     * With alwaysShowPointCity, Int.MAX_VALUE is passed to getTitle in place of the user's city
     * id.
     */
    private fun bindPoint(point: RoutePoint, position: Int, holder: BaseViewHolder) {
        val data = point.response
        val city = config.getCurrentUser().city?.id

        when (getItemViewType(position)) {
            0 -> {
                if (holder is PointViewHolder) {
                    when (data) {
                        null -> {
                            // For empty points, itemView.tag receives the hint that the row click
                            // listener later passes to onPointSelected.
                            when (position) {
                                0 -> {
                                    val title = point.getTitle(if (this.alwaysShowPointCity) Int.MAX_VALUE else city)
                                        ?: context.getString(if (itemCount == 1) R.string.specify_address else R.string.PointOfDeparture)
                                    bindTitleAndSubtitle(holder, title, point.getSubtitle())
                                    holder.itemView.tag = point.meta?.title ?: context.getString(R.string.PointOfDeparture)
                                    holder.pointIcon.setImageResource(R.drawable.ic_route_point)
                                    holder.pointIcon.setColorFilter(ContextCompat.getColor(context, R.color.IconFromPoint))
                                }
                                1 -> {
                                    val title = point.getTitle(if (this.alwaysShowPointCity) Int.MAX_VALUE else city)
                                        ?: context.getString(R.string.Destination)
                                    bindTitleAndSubtitle(holder, title, point.getSubtitle())
                                    holder.itemView.tag = point.meta?.title ?: context.getString(R.string.Destination)
                                    holder.pointIcon.setImageResource(R.drawable.ic_route_point)
                                    holder.pointIcon.setColorFilter(ContextCompat.getColor(context, R.color.IconToPoint))
                                }
                                else -> {
                                    holder.titleView.text = point.meta?.title ?: context.getString(R.string.AddPoint)
                                    ViewExtension.setVisibility(holder.subtitleView, View.GONE)

                                    val hintText = point.meta?.title
                                        ?: when (position) {
                                            // Example: with itemCount 4, empty rows at positions 2
                                            // and 3 get the Destination hint, and earlier ones get
                                            // Address.
                                            itemCount - 1, itemCount - 2 -> context.getString(R.string.Destination)
                                            else -> context.getString(R.string.Address)
                                        }
                                    holder.itemView.tag = hintText
                                    holder.pointIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_circle_outline))
                                    holder.pointIcon.setColorFilter(holder.titleView.currentTextColor)
                                }
                            }
                            // isChange is left at its default of false here, and the null-response
                            // path in initPoint hides the delete button anyway.
                            initPoint(holder, position, point)
                        }
                        else -> {
                            // This is true only when adding points is allowed and the following
                            // point exists but has no response.
                            val isNextPointEmpty = (allowedChanges == null || allowedChanges!!.canAddPoints.isTrue())
                                    && points.size > position + 1
                                    && points[position + 1].response == null

                            bindTitleAndSubtitle(
                                    holder,
                                    data.getTitle(if (this.alwaysShowPointCity) Int.MAX_VALUE else city),
                                    data.getSubtitle(false)
                            )

                            // Unlike the empty-point branch above, an empty meta title is treated
                            // as absent here and falls back to the position-based hint.
                            val hintText = point.meta?.title?.takeIf { it.isNotEmpty() }
                                ?: when (position) {
                                    0 -> context.getString(R.string.PointOfDeparture)
                                    itemCount - 1, itemCount - 2 -> context.getString(R.string.Destination)
                                    else -> context.getString(R.string.Address)
                                }
                            holder.itemView.tag = hintText

                            when (position) {
                                0 -> {
                                    holder.pointIcon.setImageResource(R.drawable.ic_route_point)
                                    holder.pointIcon.setColorFilter(ContextCompat.getColor(context, R.color.IconFromPoint))
                                    // The first point's delete button follows canChangeFirstPoint,
                                    // then meta.isRemovable, and defaults to hidden. The other
                                    // positions below default to shown.
                                    initPoint(
                                            holder,
                                            position,
                                            point,
                                            allowedChanges?.canChangeFirstPoint ?: point.meta?.isRemovable ?: false
                                    )
                                }
                                1 -> {
                                    holder.pointIcon.setImageResource(R.drawable.ic_route_point)
                                    holder.pointIcon.setColorFilter(ContextCompat.getColor(context, R.color.IconToPoint))
                                    // When the second point is also the last, canDeleteLastPoint
                                    // takes precedence over canChangeOtherPoints in deciding
                                    // whether it can be deleted.
                                    if (position == points.size - 1 && !isNextPointEmpty) {
                                        initPoint(
                                                holder,
                                                position,
                                                point,
                                                allowedChanges?.canDeleteLastPoint
                                                        ?: allowedChanges?.canChangeOtherPoints
                                                        ?: point.meta?.isRemovable
                                                        ?: true
                                        )
                                    } else {
                                        initPoint(
                                                holder,
                                                position,
                                                point,
                                                allowedChanges?.canChangeOtherPoints ?: point.meta?.isRemovable ?: true
                                        )
                                    }
                                }
                                else -> {
                                    holder.pointIcon.setImageResource(R.drawable.ic_route_point)
                                    holder.pointIcon.setColorFilter(ContextCompat.getColor(context, R.color.IconToPoint))
                                    initPoint(
                                            holder,
                                            position,
                                            point,
                                            allowedChanges?.canChangeOtherPoints ?: point.meta?.isRemovable ?: true
                                    )
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Delivery rows with their own icon show it untinted through a transparent filter.
                // Without one, they fall back to the tinted standard route icon.
                if (holder is DeliveryViewHolder) {
                    point.meta?.icon?.let {
                        holder.pointIcon.setImageResource(it)
                        holder.pointIcon.setColorFilter(Color.TRANSPARENT)
                    } ?: run {
                        holder.pointIcon.setImageResource(R.drawable.ic_route_point)
                        holder.pointIcon.setColorFilter(ContextCompat.getColor(context, R.color.IconFromPoint))
                    }
                    bindTitleAndSubtitle(holder, point.getName(), point.getSubtitle())
                }
            }
        }
    }

    /**
     * Builds the comment chip text. The point's comment is joined with the sender details at index
     * 0 or the recipient details at index 1, but only when deliveryInfo is set. A null or blank
     * result falls back to the point's meetHint or the default hint string. Example: with no
     * deliveryInfo and a comment of "  ", the chip shows the meet hint.
     */
    private fun getSubtitle(routePoint: RoutePoint, index: Int): String {
        val subtitle: String? = if (deliveryInfo != null) {
            when (index) {
                0 -> StringExtension.joinIgnoreIfEmpty(", ", routePoint.response?.comment, deliveryInfo?.senderName, deliveryInfo?.senderPhone)
                1 -> {
                    StringExtension.joinIgnoreIfEmpty(", ", routePoint.response?.comment, deliveryInfo?.recipientName, deliveryInfo?.recipientPhone)
                }
                else -> {
                    routePoint.response?.comment
                }
            }
        } else {
            routePoint.response?.comment
        }

        return if (subtitle.isNullOrBlank())
            routePoint.meta?.meetHint ?: context.getString(R.string.meet_point_hint)
        else subtitle
    }

    /**
     * Sets up the comment chip and delete button for a point with a response, and clears the
     * delete button for an empty one. Listeners are reassigned on every bind and read
     * adapterPosition at click time, so they stay correct after rows move.
     */
    private fun initPoint(f: PointViewHolder?, i: Int, point: RoutePoint, isChange: Boolean = false) {
        val data = point.response


        if (f != null) {
            var isLayoutVisible = false
            if (data != null) {
                // An explicit meta flag wins. Without one, only the first point shows the chip,
                // and only when enableCommentByDefault is set.
                val showChip = point.meta?.isCommentEnabled ?: (i == 0 && enableCommentByDefault)
                val meetHint = point.meta?.meetHint ?: context.getString(R.string.meet_point_hint)
                val commentChipText = getSubtitle(point, i)

                f.commentLayout.setVisible(showChip)
                f.commentChip.setVisible(showChip)
                f.commentChip.text = commentChipText

                if (showChip) {
                    // A non-null tag on the chip suppresses one trackOpen call and is cleared. A
                    // position of -1 means the row is no longer bound, so no callback is made.
                    f.commentChip.setOnClickListener { v ->
                        if (v.tag == null) {
                            openCloseContract.trackOpen()
                        } else {
                            v.tag = null
                        }
                        val position = f.adapterPosition
                        if (position != -1) {
                            mCallbacks.onMeetHintClick(position, meetHint, v)
                        }
                    }

                    // If the chip shows only the hint or nothing, the close icon acts like opening
                    // the comment. Otherwise it clears the comment back to the hint, restyles the
                    // chip and reports an empty title for the point.
                    f.commentChip.setOnCloseIconClickListener { v ->
                        val current = f.commentChip.text
                        if (current.isNullOrBlank() || meetHint == f.commentChip.text.toString()) {
                            openCloseContract.trackOpen()
                            val position = f.adapterPosition
                            if (position != -1) {
                                mCallbacks.onMeetHintClick(position, meetHint, v)
                            }
                        } else {
                            openCloseContract.trackClose()
                            f.commentChip.text = meetHint
                            updateChipStyle(f.commentChip, meetHint)
                            val position = f.adapterPosition
                            if (position != -1) {
                                mCallbacks.onPointUpdated(position, "", null, null)
                            }
                        }
                    }

                    // This runs after the listeners are set, so the chip is styled according to
                    // the text just assigned.
                    updateChipStyle(f.commentChip, meetHint)

                    // These assignments come after updateChipStyle, so they override the
                    // close-icon visibility it chose. The chip is editable when either the comment
                    // or the meet point may change.
                    if (allowedChanges != null) {
                        val show = allowedChanges!!.canChangeComment.isTrue() || allowedChanges!!.canChangeMeetPoint.isTrue()

                        f.commentChip.isEnabled = show
                        f.commentChip.isChipIconVisible = show
                        f.commentChip.isCheckedIconVisible = show
                        f.commentChip.isCloseIconVisible = show
                    } else {
                        f.commentChip.isEnabled = true
                        f.commentChip.isChipIconVisible = true
                        f.commentChip.isCheckedIconVisible = true
                        f.commentChip.isCloseIconVisible = true
                    }
                }

                ViewExtension.setVisibility(f.deleteButton, if (isChange) View.VISIBLE else View.GONE)
                if (isChange) {
                    // getHitRect only has real values after layout, so enlarging the touch area is
                    // posted to the parent. Example: growing each side by 24dp turns a 24dp button
                    // into a 72dp square target. A parent holds one TouchDelegate, so each bind
                    // replaces the previous one.
                    val parentView = f.deleteButton.parent as? View
                    parentView?.post {
                        // Enlarge the touch area of the small delete button
                        val touchParent = f.deleteButton.parent as? View ?: return@post
                        val extraTouchArea = f.deleteButton.context.dpToPx(24)

                        val bounds = Rect()
                        f.deleteButton.getHitRect(bounds)
                        bounds.top -= extraTouchArea
                        bounds.left -= extraTouchArea
                        bounds.right += extraTouchArea
                        bounds.bottom += extraTouchArea

                        touchParent.touchDelegate = TouchDelegate(bounds, f.deleteButton)
                    }

                    f.deleteButton.contentDescription = f.deleteButton.context.getString(R.string.deleting_address)
                    f.deleteButton.setOnClickListener {
                        val position = f.adapterPosition
                        if (position != -1) {
                            mCallbacks.onDeleteClick(position)
                        }
                    }
                }

                // The chip's final visibility is applied once below, after the icon and searching
                // text are reset.
                isLayoutVisible = showChip
            } else {
                f.deleteButton.gone()
                f.deleteButton.setOnClickListener(null)
            }

            f.pointIcon.show()
            f.searchingText.gone()
            f.commentChip.setVisible(data != null && isLayoutVisible)
            f.commentLayout.setVisible(data != null && isLayoutVisible)


            // The last row's underline is made invisible rather than gone, so the row keeps the
            // same height.
            if (i == itemCount - 1) {
                f.underline.invisible()
            } else {
                f.underline.show()
            }

        }
    }

    /**
     * Switches the chip between two states. When it shows the hint or nothing, it has no close
     * icon, a secondary text color and 12dp end padding. When it shows real text, it has a clear
     * icon, an accent color and 8dp end padding. Theme attributes are used first, with fixed
     * colors as fallback.
     */
    private fun updateChipStyle(chip: Chip, hint: String) {
        if (chip.text.isNullOrBlank() || hint == chip.text.toString()) {
            chip.closeIcon = null
            chip.isCloseIconVisible = false
            chip.setTextColor(ThreadUtils.getColorAttr(chip.context, R.attr.SecondaryChipColor, ContextCompat.getColor(chip.context, R.color.BlackColorTrans54)))
            chip.textEndPadding = chip.context.dpToPx(12).toFloat()
        } else {
            chip.setCloseIconResource(R.drawable.ic_clear)
            chip.setCloseIconVisible(true)
            chip.setTextColor(ThreadUtils.getColorAttr(chip.context, R.attr.AccentChipColor, ContextCompat.getColor(chip.context, R.color.BlackColorTrans87)))
            chip.textEndPadding = chip.context.dpToPx(8).toFloat()
        }
    }

    /**
     * Refuses a move by returning early when the target is a locked first position, any locked
     * later position, or an empty point (unless canDragFirstAndEmptyPoints is set).
     * Remove-then-insert shifts the items in between by one. Example: in [A, B, empty], moving A
     * to index 2 is refused because the target is empty.
     */
    private fun reorderPoints(from: Int, to: Int) {
        if (allowedChanges != null && !allowedChanges!!.canChangeFirstPoint.isTrue()) {
            if (to == 0) return
        }
        if (allowedChanges != null && !allowedChanges!!.canChangeOtherPoints.isTrue()) {
            if (to in 1..(points.size - 1)) return
        }

        val point = points[from]
        val temp = points[to]
        if (!canDragFirstAndEmptyPoints) {
            if (temp.isEmpty()) return
        }
        points.removeAt(from)
        points.add(to, point)
    }

    /**
     * The drag helper is attached only when useDragAndDrop is set. onDetachedFromRecyclerView
     * undoes this.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        if (useDragAndDrop) {
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Each full bind first resets the background left behind by a drag, then installs a click
     * listener throttled to 1000 ms.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        var vh = holder
        vh.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

        holder.itemView.setOnClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(v: View?) {
                // The position is read at click time, so the point it resolves matches the current
                // list order. The hint comes from the itemView tag that bindPoint writes below.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    val point = points[pos]
                    when (point.meta?.type) {
                        DELIVERY_POINT -> {
                            mCallbacks.onDeliveryPointClick(pos, point)
                        }
                        MARKETPLACE_POINT -> {
                            mCallbacks.onMarketplaceClick()
                        }
                        else -> {
                            val addHint = v?.tag as? String
                            mCallbacks.onPointSelected(pos, addHint ?: "", point.meta?.showAddressesList)
                        }
                    }
                }
            }
        })

        bindPoint(points[position], position, vh)

        // Hidden points collapse only while creating an order. Otherwise every row is shown.
        val visible = if (createOrder) !points[position].meta?.isHidden.isTrue() else true
        setItemVisible(vh, visible)
    }

    /**
     * Only a PositionPayload that matches this position on a point row gets the animated path.
     * Every other payload, or none, falls back to a full bind.
     */
    override fun onBindViewHolder(
            holder: BaseViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {
        when (val payload = payloads.getOrNull(0)) {
            is PositionPayload -> {
                if (payload.position == position && holder is PointViewHolder) {
                    val f = holder
                    // The current height is pinned before re-binding, so the animator below can
                    // start from it instead of jumping.
                    f.rootContainer.layoutParams.height = f.rootContainer.measuredHeight

                    onBindViewHolder(holder, position)
                    // Measures with an exact width and an UNSPECIFIED height (mode 0) to find the
                    // row's natural height after the new content is bound.
                    f.rootContainer.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                    f.rootContainer.measuredWidth,
                                    View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(0, 0)
                    )

                    val titleLayoutParams = f.titleView.layoutParams

                    val rootParent = f.rootContainer
                    // A row that is about to grow gets its title anchored to the start (bias 0).
                    // Otherwise the title is centered (bias 0.5). Example: going from 120px to
                    // 160px picks bias 0.
                    val horizontalBias = if (f.rootContainer.layoutParams.height < f.rootContainer.measuredHeight) {
                        0f
                    } else {
                        0.5f
                    }

                    if (titleLayoutParams is ConstraintLayout.LayoutParams &&
                            titleLayoutParams.horizontalBias != horizontalBias) {
                        // The bias changes through a ConstraintSet under a 100 ms ChangeBounds,
                        // and only when it differs, so the title slides instead of jumping.
                        val constraintSet =
                                ConstraintSet().apply {
                                    clone(rootParent)
                                    setHorizontalBias(f.titleView.id, horizontalBias)
                                }

                        val transition = ChangeBounds().apply {
                            duration = 100
                        }
                        TransitionManager.beginDelayedTransition(rootParent, transition)
                        constraintSet.applyTo(rootParent)
                    }

                    // The height animates from the pinned value to the measured one over 350 ms,
                    // and the end action restores WRAP_CONTENT. The animator is stored under the
                    // payload's text so that recycling can end it.
                    f.startAnimator(
                            payload.text,
                            AnimationHelper.createHeightAnimator(
                                    f.rootContainer,
                                    f.rootContainer.layoutParams.height,
                                    f.rootContainer.measuredHeight,
                                    350L,
                                    null,
                                    {
                                        f.rootContainer.layoutParams.height =
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        f.rootContainer.requestLayout()
                                    }
                            )
                    )

                    return
                }
            }
        }

        onBindViewHolder(holder, position)
    }


    /**
     * View type 0 gets the point layout. Every other type, including marketplace (3), uses the
     * delivery layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View
        return if (viewType == 0) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.route_point, parent, false)
            PointViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.route_point_delivery, parent, false)
            DeliveryViewHolder(view)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (useDragAndDrop) {
            itemTouchHelper.attachToRecyclerView(null)
        }
        this.recyclerView = null
    }

    /**
     * Running animators are ended, then dropped, so a recycled row does not keep animating a
     * height computed for its previous item.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        val f = holder as? PointViewHolder
        f?.cancelAnimators()
        f?.clearAnimators()
    }

    override fun getItemCount(): Int = points.size

    /**
     * Delivery maps to 1 and marketplace to 3. Plain points and points with a missing or unknown
     * type share 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (points[position].meta?.type) {
            DELIVERY_POINT -> 1
            MARKETPLACE_POINT -> 3
            POINT -> 0
            else -> 0
        }
    }

    /**
     * text can be read from outside but only written inside TextItem. It serves as the animator
     * key for a point row.
     */
    abstract inner class TextItem {
        var text: String = ""
            private set
    }

    /**
     * position is compared against the bound position to decide whether the animated partial bind
     * applies.
     */
    inner class PositionPayload : TextItem() {
        var position = 0
            private set
    }

    /**
     * Adds the comment, delete and underline views and tracks running height animators keyed by
     * payload text. Starting another animator under the same key replaces the stored entry in the
     * map.
     */
    inner class PointViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val rootContainer: ConstraintLayout =
                itemView.findViewById(R.id.clRootContainer)
        val commentLayout: ViewGroup =
                itemView.findViewById(R.id.comment_layout)
        val commentChip: Chip = itemView.findViewById(R.id.comment)
        val searchingText: TextView =
                itemView.findViewById(R.id.searching)
        val deleteButton: View = itemView.findViewById(R.id.delete_route_point)
        val underline: View = itemView.findViewById(R.id.underline)

        private val animators: MutableMap<String, Animator> = mutableMapOf()

        init {
            FontManager.setRegular(commentChip, searchingText)
        }

        fun clearAnimators() {
            animators.clear()
        }

        fun cancelAnimators() {
            animators.values.forEach {
                it?.end()
            }
        }

        fun startAnimator(payload: String, animator: Animator) {
            animators[payload] = animator
            animator.start()
        }
    }

    inner class DeliveryViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * Holds the icon, title and subtitle views shared by both row kinds. Their fonts are set once
     * when the holder is created.
     */
    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pointIcon: ImageView = itemView.findViewById(R.id.point_icon)
        val titleView: TextView = itemView.findViewById(R.id.title_route_point)
        val subtitleView: TextView = itemView.findViewById(R.id.subtitle_route_point)

        init {
            FontManager.setBold(titleView)
            FontManager.setRegular(subtitleView)
        }
    }

    /**
     * Provides no-op implementations so callers override only the events they need.
     * onPointSelected keeps its empty default from the interface.
     */
    open class EmptyCallbacks : RoutePointCallbacks {
        override fun onPointUpdated(position: Int, title: String?, subtitle: String?, hint: String?) {}
        override fun onDeleteClick(position: Int) {}

        override fun onMeetHintClick(position: Int, meetHint: String, view: View) {}
        override fun onPointsChanged(points: List<RoutePointResponse?>) {}

        override fun onDeliveryPointClick(position: Int, point: RoutePoint?) {}
        override fun onMarketplaceClick() {}
    }
}
