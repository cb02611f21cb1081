/*
 * Presents a title and a single-choice list in a bottom sheet. newInstance puts the title, the
 * texts and the checked index into the arguments, and onViewCreated reads them back into a
 * RecyclerView. Each row click sends its index through the adapter's callback, which reports the
 * index and its text to the listener and then closes the sheet.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/**
 * Bottom sheet with a title and a list of texts, one of them checked; a pick is reported to the
 * listener and closes the sheet.
 */
class TextListBottomSheet : BottomSheetDialogFragment() {

    interface SelectionListener {
        fun onItemSelected(selectedIndex: Int, selectedItem: String)
    }

    /**
     * The listener lives only in this field, so a recreated sheet reports picks to nobody.
     */
    private var listener: SelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.text_list_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val items = args.getStringArrayList(EXTRA_ITEMS).orEmpty()
        // A missing index gives -1, which matches no row, so nothing is checked.
        val selected = args.getInt(EXTRA_SELECTED, -1)
        view.findViewById<TextView>(R.id.tvTitle).text = args.getString(EXTRA_TITLE)
        view.findViewById<RecyclerView>(R.id.rvItems).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ItemsAdapter(items, selected) { index ->
                listener?.onItemSelected(index, items[index])
                // The sheet closes even when the state has already been saved.
                dismissAllowingStateLoss()
            }
        }
    }

    private class ItemsAdapter(
        private val items: List<String>,
        private val selected: Int,
        private val onPick: (Int) -> Unit
    ) : RecyclerView.Adapter<ItemsAdapter.Holder>() {

        class Holder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.text.text = items[position]
            /**
             * The checked state is set on every bind because holders are reused across rows.
             */
            holder.text.isChecked = position == selected
            holder.text.setOnClickListener {
                // The position is read at click time rather than bind time, and NO_POSITION,
                // meaning the row is no longer in the adapter, is ignored.
                val index = holder.bindingAdapterPosition
                if (index != RecyclerView.NO_POSITION) onPick(index)
            }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        private const val EXTRA_TITLE = "extraTitle"
        private const val EXTRA_ITEMS = "extraItems"
        private const val EXTRA_SELECTED = "extraSelected"

        fun newInstance(title: String?, items: List<String>, selected: Int, listener: SelectionListener?): TextListBottomSheet =
            TextListBottomSheet().apply {
                this.listener = listener
                // bundleOf keeps the list as an ArrayList, so getStringArrayList can read it back.
                arguments = bundleOf(
                    EXTRA_TITLE to title,
                    EXTRA_ITEMS to ArrayList(items),
                    EXTRA_SELECTED to selected
                )
            }
    }
}
