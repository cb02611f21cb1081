/*
 * Shows the editable list of route points in a RecyclerView and lets the user reorder points with
 * a drag handle, remove them and tap them. The adapter edits the items list it was given in place
 * and then tells the listener. Removals are reported right away, clicks are reported with the
 * row's current position, and a move is reported once per drag when the finger lifts. The nested
 * ItemTouchHelper callback keeps the first point fixed: that point cannot be dragged, and nothing
 * can be dropped onto its slot. The touch helper is tied to whichever RecyclerView the adapter is
 * attached to and is released on detach.
 */
package com.priravik.priravik.feature.route

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import app.extensions.BooleanUtils
import app.extensions.ViewUtils
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.struct.RoutePointResponse
import utils.DimensionUtils

/**
 * items is changed in place by removals, drags and updateItem, so the caller's list follows what
 * the rows show.
 */
class EditRouteAdapter(
    private val options: AdapterOptions?,
    private val items: MutableList<RoutePointResponse>,
    private val listener: EditRouteAdapterListener?
) : androidx.recyclerview.widget.RecyclerView.Adapter<EditRouteAdapter.RoutePointViewHolder>() {

    interface EditRouteAdapterListener {
        fun onItemClick(index: Int)
        fun onItemMove(fromPosition: Int, toPosition: Int)
        fun onItemRemove(index: Int)
    }

    /**
     * Both predicates get the adapter position and are asked only for positions above 0; placeId
     * is passed to each point's getTitle.
     */
    class AdapterOptions(
        val placeId: Int?,
        val allowDragPoint: (Int) -> Boolean,
        val allowRemovePoint: (Int) -> Boolean
    )

    /**
     * One helper per adapter; it does nothing until onAttachedToRecyclerView attaches it to a
     * list.
     */
    private val touchHelper: ItemTouchHelper = ItemTouchHelper(EditRoutePointItemTouchHelper())

    class RoutePointViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val rootContainer = itemView.findViewById<View>(R.id.llRootContainer)
        val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
        val title = itemView.findViewById<TextView>(R.id.tvTitle)
        val subtitle = itemView.findViewById<TextView>(R.id.tvSubtitle)
        val removeButton = itemView.findViewById<View>(R.id.bRemove)
        val dragButton = itemView.findViewById<View>(R.id.bDrag)

        init {
            FontManager.setRegular(title, subtitle)
        }
    }

    override fun getItemCount() = items.size

    /**
     * Listeners are set again on every bind, but they read bindingAdapterPosition when fired.
     * After a move or removal they therefore act on the row's current position, not the one it was
     * bound at.
     */
    override fun onBindViewHolder(holder: RoutePointViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: run {
            return
        }

        holder.rootContainer.setOnClickListener { handleItemClick(holder) }

        // Row 0 gets the start-point colour and every other row gets the destination colour.
        holder.icon.setColorFilter(
            if (position == 0) {
                ContextCompat.getColor(holder.icon.context, R.color.IconFromPoint)
            } else {
                ContextCompat.getColor(holder.icon.context, R.color.IconToPoint)
            }
        )

        holder.title.text = item.getTitle(options?.placeId)
        holder.subtitle.text = item.getSubtitle(true)
        // An empty subtitle hides its view, so the row does not keep a blank line.
        ViewUtils.setVisible(holder.subtitle, holder.subtitle.text.isNotEmpty())

        // The first point can never be removed; for the other rows the option predicate for that
        // position decides.
        val allowRemove = position != 0 && BooleanUtils.isTrue(options?.allowRemovePoint?.invoke(position))
        ViewUtils.setVisible(holder.removeButton, allowRemove)
        // Gives the small button a touch area of at least 32 dp; the drag button's context
        // supplies the density for both buttons.
        ViewUtils.setMinTouchSize(holder.removeButton, DimensionUtils.dp(holder.dragButton.context, 32))
        holder.removeButton.setOnClickListener { handleRemoveClick(holder) }

        val allowDrag = position != 0 && BooleanUtils.isTrue(options?.allowDragPoint?.invoke(position))
        ViewUtils.setVisible(holder.dragButton, allowDrag)
        ViewUtils.setMinTouchSize(holder.dragButton, DimensionUtils.dp(holder.dragButton.context, 32))
        // Touching the handle starts the drag at once, since long-press dragging is turned off in
        // the callback.
        holder.dragButton.setOnTouchListener { _, event -> handleDragTouch(holder, event) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoutePointViewHolder {
        return RoutePointViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_edit_route,
                parent, false
            )
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        touchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        touchHelper.attachToRecyclerView(null)
    }

    /**
     * Replaces the point at index, or appends it when index is at or past the end: with 3 items,
     * index 5 adds the point as the fourth item. A negative index throws inside runCatching, so
     * the list and the rows stay unchanged.
     */
    fun updateItem(index: Int, item: RoutePointResponse) {
        runCatching {
            when {
                index < items.size -> {
                    items[index] = item
                    notifyItemChanged(index)
                }
                index >= items.size -> {
                    items.add(item)
                    notifyItemInserted(items.size - 1)
                }
            }
        }
    }

    private fun handleItemClick(holder: RoutePointViewHolder) {
        // -1 is RecyclerView.NO_POSITION, seen while a row is being removed or before layout
        // catches up; such clicks are dropped.
        val index = holder.bindingAdapterPosition
        if (index == -1) return

        listener?.onItemClick(index)
    }

    private fun handleRemoveClick(holder: RoutePointViewHolder) {
        val index = holder.bindingAdapterPosition
        if (index == -1) return

        // The list shrinks before the listener hears of it, and the reported index is the removed
        // point's position in the list as it was before removal.
        items.removeAt(index)
        notifyItemRemoved(index)
        listener?.onItemRemove(index)
    }

    /**
     * Consumes only ACTION_DOWN, which hands the row to the touch helper; later events of the
     * gesture return false and are left to the helper.
     */
    private fun handleDragTouch(holder: RoutePointViewHolder, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchHelper.startDrag(holder)
            return true
        }

        return false
    }

    private inner class EditRoutePointItemTouchHelper : ItemTouchHelper.Callback() {
        /**
         * Start slot and latest slot of the drag in progress, both -1 between drags.
         */
        private var dragFrom: Int = -1
        private var dragTo: Int = -1

        override fun getMovementFlags(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Int {
            // Rows above 0 can be dragged up or down; row 0 and a row with no position (-1) get no
            // drag flags, and no row gets swipe flags.
            val dragFlags = if (viewHolder.bindingAdapterPosition > 0) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            } else {
                0
            }

            val swipeFlags = 0

            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun canDropOver(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            current: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            target: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Boolean {
            // Refusing slot 0 as a target keeps the start point first during any drag.
            return target.bindingAdapterPosition != 0
        }

        override fun onMove(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            target: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Boolean {
            runCatching {
                val fromPosition: Int = viewHolder.bindingAdapterPosition
                val toPosition: Int = target.bindingAdapterPosition

                // Moves the entry from its old position to the new one, which matches the
                // notifyItemMoved animation below.
                items.add(toPosition, items.removeAt(fromPosition))

                notifyItemMoved(fromPosition, toPosition)

                // Remember where the drag started and where it currently is; reported once in clearView
                if (dragFrom == -1) {
                    // Set only on the first onMove of a drag. Dragging the item at 3 up to 1 calls
                    // onMove(3, 2) and then onMove(2, 1), leaving dragFrom at 3 and dragTo at 1.
                    dragFrom = fromPosition
                }
                dragTo = toPosition
            }

            // Returns true even when the move threw, so the helper treats the swap as done.
            return true
        }

        override fun onSwiped(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // Moves the view by the drag offsets itself instead of calling super. While the finger
            // is down, it lifts the view above its siblings with an opaque background.
            viewHolder.itemView.translationX = dX
            viewHolder.itemView.translationY = dY

            if (isCurrentlyActive) {
                ViewCompat.setZ(viewHolder.itemView, 9999f)
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.bg_item_normal_state))
            }
        }

        override fun clearView(recyclerView: androidx.recyclerview.widget.RecyclerView, viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            viewHolder.itemView.translationX = 0f
            viewHolder.itemView.translationY = 0f
            ViewCompat.setZ(viewHolder.itemView, 0.0f)
            // Undoes every visual change made by onChildDraw, since rows are reused for other
            // points.
            viewHolder.itemView.setBackgroundColor(0x00000000)

            // One report per drag: with dragFrom 3 and dragTo 1, the listener gets onItemMove(3,
            // 1), and a drag that ends where it began reports nothing. The fields are then cleared
            // for the next drag.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                listener?.onItemMove(dragFrom, dragTo)
            }
            dragFrom = -1
            dragTo = -1
        }
    }
}
