/*
 * Binds one route point row of a RecyclerView to a RoutePointView. bind wires the click callbacks
 * to RoutePointAdapter.Listener, then either collapses hidden items or expands visible ones.
 * Visible items are styled by bindPointMeta when the point has no response yet, and by
 * bindRouteItem once it has one. buildAddressText supplies the comment text for resolved points. A
 * per-payload animator map lets the adapter start, cancel, end or forget the animations attached
 * to this holder.
 */
package app.routepoint.ui

import android.animation.Animator
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.collapse
import app.extensions.expand
import app.extensions.isExpanded
import app.extensions.isTrue
import app.extensions.setTopMargin
import ui.ThrottledClickListener
import app.routepoint.adapter.MessagingServiceBase
import app.routepoint.adapter.RoutePointAdapter
import app.routepoint.adapter.RoutePointViewModel
import app.utils.dpToPx
import app.utils.themeColor
import com.priravik.base.R
import com.priravik.priravik.struct.route_meta.RoutePoint
import com.priravik.priravik.ui.widgets.RoutePointView
import com.priravik.tools.StringExtension

class RoutePointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val pointView: RoutePointView = itemView.findViewById(R.id.rpvPoint)

    /**
     * Keyed by payload string. cancelAnimator leaves a null entry instead of removing the key, so
     * every reader has to skip nulls.
     */
    private val animators = mutableMapOf<String, Animator?>()

    companion object {
        val layoutRes = R.layout.new_route_point
    }

    /**
     * A new animator for the same payload replaces the stored reference without cancelling the
     * previous one.
     */
    fun startAnimator(payload: String, animator: Animator) {
        animators[payload] = animator
        animator.start()
    }

    /**
     * Jumps every stored, non-null animator to its end state. The entries stay in the map until
     * clearAnimators runs.
     */
    fun endAnimators() {
        animators.values.forEach { it?.end() }
    }

    /**
     * Only drops the references. Animators that are still running are not ended or cancelled here.
     */
    fun clearAnimators() {
        animators.clear()
    }

    fun cancelAnimator(payload: String) {
        animators[payload]?.cancel()
        animators[payload] = null
    }

    fun isPointSelected(): Boolean {
        return pointView.performCommentClick()
    }

    fun bind(
        context: Context,
        options: RoutePointViewModel,
        item: MessagingServiceBase,
        listener: RoutePointAdapter.Listener?
    ) {
        // Each handler reads bindingAdapterPosition at click time rather than at bind time, so a
        // holder that has been removed or is being rebound (NO_POSITION) reports nothing.
        pointView.setButtonClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onItemClick(position, item)
                }
            }
        })

        // Tapping the first end icon counts as a clear action only when the item has a clear
        // button. Otherwise it behaves like a tap on the row.
        pointView.setButtonEndFirstIconClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if (item.hasClearButton)
                        listener?.onFirstIconClick(position, item)
                    else
                        listener?.onItemClick(position, item)
                }
            }
        })

        // Same fallback as the first icon, keyed on hasAddButton.
        pointView.setButtonEndSecondIconClickListener(object : ThrottledClickListener(1000L) {
            override fun onViewClick(view: View?) {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if (item.hasAddButton)
                        listener?.onSecondIconClick(position, item)
                    else
                        listener?.onItemClick(position, item)
                }
            }
        })

        pointView.setCommentClickListeners(
            commentClickListener = object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onCommentClick(position, item)
                    }
                }
            },
            commentCloseClickListener = object : ThrottledClickListener(1000L) {
                override fun onViewClick(view: View?) {
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onCommentCloseClick(position, item)
                    }
                }
            }
        )

        // The count is 0 when the holder is not attached to an adapter. The local position below
        // shadows the property, so styling uses the position captured at this bind. The click
        // handlers above still read the live property.
        val itemsCount = bindingAdapter?.itemCount ?: 0
        val bindingAdapterPosition = bindingAdapterPosition
        pointView.isLoading = item.isLoading

        // The row is expanded or collapsed only when its current state differs, so rebinding an
        // unchanged item does not restart the transition.
        if (item.isVisible) {
            if (!isExpanded(itemView)) {
                expand(itemView)
                itemView.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                itemView.requestLayout()
            }

            setTopMargin(itemView, itemView.context.dpToPx(8))

            // A point without a response is still a placeholder or meta entry. Once the point has
            // a response it is shown as a resolved route stop.
            when (item.routePoint.response) {
                null -> {
                    bindPointMeta(
                        context = context,
                        bindingAdapterPosition = bindingAdapterPosition,
                        itemsCount = itemsCount,
                        options = options,
                        item = item
                    )
                }

                else -> {
                    bindRouteItem(
                        context = context,
                        bindingAdapterPosition = bindingAdapterPosition,
                        itemsCount = itemsCount,
                        options = options,
                        item = item
                    )
                }
            }
        } else {
            setTopMargin(itemView, 0)

            // The zero top margin is applied before collapsing so a hidden row leaves no gap.
            if (isExpanded(itemView)) {
                collapse(itemView)
                // Hidden items collapse to zero height
                itemView.layoutParams.height = 0
                itemView.requestLayout()
            }
        }
    }

    private fun bindPointMeta(
        context: Context,
        bindingAdapterPosition: Int,
        itemsCount: Int,
        options: RoutePointViewModel,
        item: MessagingServiceBase
    ) {
        val routePoint = item.routePoint
        val meta = routePoint.meta

        // Only meta of type "point" gets the from/to colouring by position. Any other meta, or no
        // meta at all, uses the theme's secondary colour and its own icon.
        if (meta?.type == "point") {
            pointView.setAddressIconTint(
                if (bindingAdapterPosition == 0)
                    ContextCompat.getColor(context, R.color.IconFromPoint)
                else
                    ContextCompat.getColor(context, R.color.IconToPoint)
            )

            pointView.setAddressIcon(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_route_point
                )
            )

            // The title limit is Int.MAX_VALUE when the route is unlimited, otherwise maxPoints.
            // If getTitle returns null, a fallback is chosen by position. For example, position 0
            // in a one-item list shows specify_address, position 0 among 3 items shows
            // PointOfDeparture, and position 2 shows Destination.
            pointView.setButtonTitle(
                routePoint.getTitle(
                    if (options.isUnlimited)
                        Int.MAX_VALUE
                    else options.maxPoints
                ) ?: if (bindingAdapterPosition == 0) {
                    if (itemsCount == 1)
                        context.getString(R.string.specify_address)
                    else
                        context.getString(R.string.PointOfDeparture)
                } else {
                    context.getString(R.string.Destination)
                }
            )

            pointView.setButtonSubtitle(routePoint.getSubtitle())
        } else {
            pointView.setAddressIconTint(themeColor(context, R.attr.SecondaryColor))

            // Falls back to the generic route icon when the meta has no icon of its own.
            val iconRes: Int = meta?.iconRes ?: R.drawable.ic_route_point

            pointView.setAddressIcon(
                ContextCompat.getDrawable(
                    context,
                    iconRes
                )
            )

            pointView.setButtonTitle(
                routePoint.getDefaultTitle()
            )

            pointView.setButtonSubtitle(
                routePoint.getSubtitle()
            )
        }

        // Placeholder rows always show a chevron as the first end icon and hide the second icon,
        // whatever hasClearButton and hasAddButton say.
        pointView.setButtonEndFirstIconVisible(true)
        pointView.setButtonEndFirstIconResource(R.drawable.ic_chevron_small_right)
        pointView.setButtonEndSecondIconVisible(false)
    }

    private fun bindRouteItem(
        context: Context,
        bindingAdapterPosition: Int,
        itemsCount: Int,
        options: RoutePointViewModel,
        item: MessagingServiceBase
    ) {
        val routePoint = item.routePoint

        // The first position gets the departure colour and every later position gets the
        // destination colour, matching bindPointMeta.
        pointView.setAddressIconTint(
            if (bindingAdapterPosition == 0)
                ContextCompat.getColor(context, R.color.IconFromPoint)
            else
                ContextCompat.getColor(context, R.color.IconToPoint)
        )

        pointView.setAddressIcon(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_route_point
            )
        )

        pointView.setButtonTitle(
            routePoint.getTitle(
                if (options.isUnlimited)
                    Int.MAX_VALUE
                else options.maxPoints
            )
        )

        // The subtitle is the address from getAddress(false), while the fuller delivery-aware text
        // goes into the comment field.
        pointView.setButtonSubtitle(
            routePoint.getAddress(false)
        )

        val response = routePoint.response

        if (response != null) {
            // An explicit isCurrent in the meta wins. Without it, only position 0 counts as
            // current, and only when options.isFirstPoint is set.
            val isCurrentPoint = routePoint.meta?.isCurrent
                ?: (bindingAdapterPosition == 0 && options.isFirstPoint)

            // buildAddressText falls back to the same meta title or hint when no address exists,
            // so in that case commentText equals defaultText and is shown greyed as a hint instead
            // of as real text.
            val defaultText = routePoint.meta?.title ?: context.getString(R.string.meet_point_hint)
            val commentText = buildAddressText(context, bindingAdapterPosition, options, routePoint)

            if (
                commentText.isNotEmpty()
                && commentText != defaultText
            ) {
                pointView.setCommentText(commentText)
            } else {
                pointView.setCommentText(
                    text = defaultText,
                    asHint = true
                )
            }

            pointView.setCommentVisible(isCurrentPoint)

            // With no allowedChanges the comment is always editable. Otherwise it is editable if
            // either the change flag or the remove flag passes isTrue.
            options.allowedChanges?.let { allowedChange ->
                val enabled = isTrue(allowedChange.changeAllowed)
                        || isTrue(allowedChange.removeAllowed)
                pointView.setCommentEnabled(enabled)
            } ?: pointView.setCommentEnabled(true)

            // The clear icon reuses the first end slot. Without a clear button that slot stays
            // hidden.
            if (item.hasClearButton)
                pointView.setButtonEndFirstIconVisible(true)
                    .also {
                        pointView.setButtonEndFirstIconResource(R.drawable.ic_clear)
                    }
            else
                pointView.setButtonEndFirstIconVisible(false)

            if (item.hasAddButton)
                // This re-applies the first icon's visibility from hasClearButton, which leaves
                // the result of the branch above unchanged. It then shows the add icon in the
                // second slot, so an item with both buttons shows clear first and add second.
                pointView.setButtonEndFirstIconVisible(item.hasClearButton)
                    .also {
                        pointView.setButtonEndSecondIconVisible(true)
                        pointView.setButtonEndSecondIconResource(R.drawable.ic_add)
                    }
            else
                pointView.setButtonEndSecondIconVisible(false)
        }
    }

    // Delivery details are appended to the address of the first two points only.
    private fun buildAddressText(
        context: Context,
        bindingAdapterPosition: Int,
        options: RoutePointViewModel,
        routePoint: RoutePoint
    ): String {
        // With delivery info present, position 0 combines the address with street and house, and
        // position 1 with city and region, joined by ", " through
        // StringExtension.joinIgnoreIfEmpty. Every other position, and every position when there
        // is no delivery info, uses the bare response address.
        var addressText = if (options.deliveryInfo != null) {
            when (bindingAdapterPosition) {
                0 -> {
                    StringExtension.joinIgnoreIfEmpty(
                        ", ",
                        routePoint.response?.address,
                        options.deliveryInfo?.street,
                        options.deliveryInfo?.house
                    )
                }

                1 -> {
                    StringExtension.joinIgnoreIfEmpty(
                        ", ",
                        routePoint.response?.address,
                        options.deliveryInfo?.city,
                        options.deliveryInfo?.region
                    )
                }

                else -> {
                    routePoint.response?.address
                }
            }
        } else {
            routePoint.response?.address
        }

        // A null or blank result falls back to the meta title, which may itself be null.
        if (addressText.isNullOrBlank()) {
            addressText = routePoint.meta?.title
        }

        // The meet-point hint is the final fallback, so the method never returns null. A non-null
        // empty meta title still passes through as an empty string.
        if (addressText == null) {
            addressText = context.getString(R.string.meet_point_hint)
        }

        return addressText
    }
}
