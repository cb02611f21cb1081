/*
 * Presents a list of strings as radio buttons with one selected position. Binding checks only the
 * row at selectedItem. When the user checks a row, selectedItem is updated, the previously
 * selected row is rebound so it shows unchecked, and the position and text are reported through
 * SelectionListener.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.priravik.base.R
import app.ui.FontManager

class SingleChoiceAdapter(
    private val items: List<String>,
    private var selectedItem: Int,
    private val callbacks: SelectionListener
) : RecyclerView.Adapter<SingleChoiceAdapter.RadioViewHolder>() {

    interface SelectionListener {
        fun onSelected(position: Int, text: String)
    }

    override fun getItemViewType(position: Int): Int {
        // All rows share the single item_radiobutton layout, so one view type is enough.
        return 0;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_radiobutton, parent, false)
        return RadioViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        val text = items.getOrNull(position)
        val button = holder.radioButton
        if (button != null) {
            // Cleared first so that setting text and isChecked on a recycled button does not fire
            // the listener bound for its earlier position.
            button.setOnCheckedChangeListener(null)
            button.setText(text)
            button.isChecked = (position == selectedItem)
            // Reports only checks, never unchecks, using the position bound here; the row checked
            // before is rebound unchecked. Text missing for that position is sent as an empty string.
            button.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    val previous = selectedItem
                    selectedItem = position
                    // For example, with row 2 selected and row 4 tapped, selectedItem becomes 4
                    // and row 2 is rebound with isChecked false; row 4 is already checked by the
                    // tap itself.
                    notifyItemChanged(previous)
                    callbacks.onSelected(position, items.getOrNull(position) ?: "")
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the layout lacks rbItem or it is another view type; onBindViewHolder then
         * leaves the row unbound.
         */
        val radioButton: MaterialRadioButton? = itemView.findViewById<View>(R.id.rbItem) as? MaterialRadioButton

        init {
            FontManager.setRegular(radioButton)
        }
    }
}
