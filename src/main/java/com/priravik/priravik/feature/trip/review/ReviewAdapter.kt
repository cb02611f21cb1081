/*
 * Shows a list of checkable key/value rows, optionally followed by one free-text comment row, and
 * reports every change through Callback. The adapter copies items, selected keys and comment from
 * the dataset once, in init through updateData, and keeps its own copies after that. Listeners
 * attached in onCreateViewHolder change that state, and onBindViewHolder reads it back so recycled
 * rows show current values. The comment row exists only when dataset.showComment is true, and it
 * is always the last position.
 */
package com.priravik.priravik.feature.trip.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.BooleanUtils
import app.ui.FontManager
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import com.priravik.priravik.struct.KeyValue
import com.priravik.tools.AbsTextWatcher

class ReviewAdapter(
    private val callback: Callback,
    private val dataset: ReviewDataset?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<KeyValue> = mutableListOf()
    /**
     * This same set object is passed to onSelectionChanged each time, so a caller that keeps it
     * sees later changes too.
     */
    private var selectedKeys: HashSet<String> = hashSetOf()
    private var comment: String = ""

    init {
        updateData(dataset?.items, dataset?.selectedKeys, dataset?.comment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) return CheckBoxViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_review, parent, false)
        ).apply {
            // A tap anywhere on the row toggles the box, which then runs the checked-change
            // listener below.
            itemView.setOnClickListener { checkBox.toggle() }

            // Setting isChecked in onBindViewHolder also runs this listener when the value
            // changes, so the callback can fire during binding.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                val position = adapterPosition
                // Skips events while the holder has no adapter position, so items is never indexed
                // with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                val key = items[position].key
                if (isChecked) {
                    selectedKeys.add(BooleanUtils.asKey(key))
                } else {
                    selectedKeys.remove(key)
                }
                callback.onSelectionChanged(selectedKeys)
            }
        }

        return CommentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_review_comment, parent, false)
        ).apply {
            // setText in onBindViewHolder also triggers this watcher, so onCommentChanged is
            // called again with the same comment on each bind.
            editText.addTextChangedListener(
                object : AbsTextWatcher() {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        comment = s.toString()
                        callback.onCommentChanged(comment)
                    }
                }
            )
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 items with showComment true give 4 rows, and the comment sits at position
        // 3.
        return items.size + if (BooleanUtils.isTrue(dataset?.showComment)) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // The comment type is chosen only for the last position, so every smaller position maps
        // into items.
        return if (BooleanUtils.isTrue(dataset?.showComment) && position == itemCount - 1)
            VIEW_TYPE_COMMENT else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val item = items[position]
                val viewHolder = holder as CheckBoxViewHolder
                viewHolder.textView.text = item.value
                val checked = selectedKeys.contains(item.key)
                viewHolder.checkBox.isChecked = checked
            }
            VIEW_TYPE_COMMENT -> {
                val viewHolder = holder as CommentViewHolder
                viewHolder.editText.setText(comment)
                // setSelection throws if the index is outside the current text, so a failure is
                // swallowed and the cursor stays where it was.
                runCatching {
                    viewHolder.editText.setSelection(comment.length)
                }
            }
        }
    }

    /**
     * Copies the incoming selection into a new set, so toggles never change the dataset's own set.
     * Null inputs become empty values.
     */
    private fun updateData(it: List<KeyValue>?, selectedKeys: HashSet<String>?, comment: String?) {
        this.items = it ?: ArrayList(0)
        this.selectedKeys = if (selectedKeys == null) hashSetOf() else HashSet(selectedKeys)
        this.comment = comment ?: ""
    }

    interface Callback {
        fun onSelectionChanged(selectedKeys: HashSet<String>)
        fun onCommentChanged(comment: String)
    }

    class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)

        init {
            FontManager.setRegular(textView)
        }
    }

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val inputLayout: TextInputLayout = itemView.findViewById(R.id.tilComment)
        val editText: EditText = itemView.findViewById(R.id.etComment)

        /**
         * Applies fonts once when the holder is created, not on each bind.
         */
        init {
            FontManager.applyFontsToViews(inputLayout, editText)
        }
    }

    companion object {
        private const val VIEW_TYPE_COMMENT = 2
        private const val VIEW_TYPE_ITEM = 1
    }
}
