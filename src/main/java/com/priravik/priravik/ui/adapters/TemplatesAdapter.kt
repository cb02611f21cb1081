package com.priravik.priravik.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.Template
import java.util.Collections

/**
 * The favourites tab's list: the rider's favourites (long press drags one to a new place), then,
 * when there is history (templates with k == 2), a header with "clear" and the history entries. A
 * tap edits an entry, "Use" applies it to the order.
 */
class TemplatesAdapter(
    context: Context,
    items: List<Template>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onHeaderClick()
        fun onTemplateClick(id: Long, position: Int)
        fun onDragFinished()
        /** [id] was dropped at the place of [order] (the id of the favourite it replaced). */
        fun onOrderChanged(id: Long, order: Long)
        fun onDragStarted()
        fun onClearHistoryClick()
        fun onTemplateApply(id: Long, position: Int)
    }

    private val inflater = LayoutInflater.from(context)
    private var lastItems: List<Template> = items
    private var selected = -1
    private var selectionEnabled = true

    /** The favourites, then the history entries, as shown. */
    var templates: MutableList<Template> = ArrayList(items)
        private set

    private val favoritesCount get() = templates.count { it.k != HISTORY }
    private val hasHistory get() = templates.size > favoritesCount

    fun setItems(items: ArrayList<Template>, selectedPosition: Int) {
        lastItems = ArrayList(items)
        // Favourites first, history after, each in the given order.
        templates = ArrayList(items.filter { it.k != HISTORY } + items.filter { it.k == HISTORY })
        selected = selectedPosition
    }

    fun selectedPosition(): Int = selected

    /** Puts back the last list given, e.g. after a move the server refused. */
    fun resetItems() {
        setItems(ArrayList(lastItems), selected)
        notifyDataSetChanged()
    }

    /** While false, taps, "Use" and dragging do nothing. */
    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    /** The kind of the entry with [id] (0: a trip, 1 or 2: an address), null when it is not shown. */
    fun typeOf(id: Long): Int? = templates.firstOrNull { it.id == id }?.type

    override fun getItemCount(): Int = templates.size + if (hasHistory) 1 else 0

    override fun getItemViewType(position: Int): Int = if (hasHistory && position == favoritesCount) HEADER else ITEM

    private fun templateAt(position: Int): Template =
        templates[if (hasHistory && position > favoritesCount) position - 1 else position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == HEADER) R.layout.item_template_header else R.layout.item_template
        return object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (getItemViewType(position) == HEADER) {
            view.setOnClickListener { listener.onHeaderClick() }
            view.findViewById<View>(R.id.header_clear).setOnClickListener { listener.onClearHistoryClick() }
            return
        }
        val template = templateAt(position)
        view.findViewById<TextView>(R.id.template_name).text = template.name
        view.findViewById<TextView>(R.id.template_route).text =
            template.getPoints().joinToString(" → ") { it.getTitle(null) ?: "" }
        view.setOnClickListener {
            if (selectionEnabled) listener.onTemplateClick(template.id, holder.bindingAdapterPosition)
        }
        view.findViewById<View>(R.id.template_apply).setOnClickListener {
            if (selectionEnabled) listener.onTemplateApply(template.id, holder.bindingAdapterPosition)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        dragHelper.attachToRecyclerView(recyclerView)
    }

    /** Drags move favourites among favourites only; the drop reports the move once. */
    private val dragHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        private var moved: Pair<Long, Long>? = null
        private var before: List<Long>? = null

        override fun isLongPressDragEnabled(): Boolean = selectionEnabled

        override fun getMovementFlags(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int =
            if (holder.bindingAdapterPosition in 0 until favoritesCount) super.getMovementFlags(recyclerView, holder) else 0

        override fun onMove(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = holder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (to !in 0 until favoritesCount) return false
            val original = before ?: templates.map { it.id }.also { before = it }
            moved = templates[from].id to original[to]
            Collections.swap(templates, from, to)
            notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) listener.onDragStarted()
        }

        override fun clearView(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, holder)
            listener.onDragFinished()
            moved?.let { (id, order) -> if (id != order) listener.onOrderChanged(id, order) }
            moved = null
            before = null
        }
    })

    companion object {
        private const val ITEM = 0
        private const val HEADER = 1
        private const val HISTORY = 2
    }
}
