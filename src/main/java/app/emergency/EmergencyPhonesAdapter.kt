/*
 * Shows a list of emergency phones, with an optional "add" row after them, and passes clicks to a
 * PhoneItemListener. Phone rows and the add row use separate layouts, told apart by
 * getItemViewType. updatePhones swaps the whole list and the canAdd flag, then redraws every row.
 * A null list is treated as empty.
 */
package app.emergency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.EmergencyPhone
import app.ui.FontManager

class EmergencyPhonesAdapter(
    _phones: List<EmergencyPhone>?,
    _canAdd: Boolean,
    _phoneFormatter: PhoneFormatter,
    private val callback: PhoneItemListener,
) : RecyclerView.Adapter<EmergencyPhonesAdapter.EmergencyViewHolder>() {

    /**
     * Replaced wholesale by updatePhones, never changed in place.
     */
    private var phones: List<EmergencyPhone> = ArrayList()

    init {
        phones = _phones ?: ArrayList()
    }

    private var canAdd: Boolean = _canAdd
    private var phoneFormatter: PhoneFormatter = _phoneFormatter

    interface PhoneItemListener {
        fun onAddClick()

        fun onItemClick(phone: EmergencyPhone)

        fun onDeleteClick(phone: EmergencyPhone)
    }

    /**
     * notifyDataSetChanged redraws every row, because the old and new lists are not compared.
     */
    fun updatePhones(phones: List<EmergencyPhone>?, canAdd: Boolean) {
        this.phones = (phones ?: ArrayList())
        this.canAdd = canAdd
        notifyDataSetChanged()
    }

    private fun onAddPhoneClicked(v: View) {
        callback.onAddClick()
    }

    private fun onPhoneClicked(item: EmergencyPhone, v: View) {
        callback.onItemClick(item)
    }

    private fun onPhoneDeleted(item: EmergencyPhone, v: View) {
        callback.onDeleteClick(item)
    }

    // The "add" button takes one extra row after the phones
    override fun getItemCount(): Int {
        val size = phones.size
        // For example, 3 phones with canAdd true give 4 rows; with canAdd false, 3.
        return if (canAdd) size + 1 else size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmergencyViewHolder {
        return if (viewType == VIEW_TYPE_BUTTON) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_add_phone, parent, false)
            // The add row has no data to bind, so its click listener is set once when the view is
            // created.
            view.setOnClickListener(this::onAddPhoneClicked)
            AddPhoneViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_emergency_phone, parent, false)
            PhoneViewHolder(view)
        }
    }

    /**
     * With 3 phones and canAdd true, only position 3 is the button; every other position, and all
     * positions when canAdd is false, is a phone row.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == phones.size && canAdd) VIEW_TYPE_BUTTON else VIEW_TYPE_PHONE

    override fun onBindViewHolder(holder: EmergencyViewHolder, position: Int) {
        // Listeners are set again on every bind so that a recycled holder reports the phone now at
        // its position, not the one it showed before.
        if (getItemViewType(position) == VIEW_TYPE_PHONE) {
            val phoneViewHolder = holder as PhoneViewHolder
            val phone = phones[position]
            phoneViewHolder.itemView.setOnClickListener {
                onPhoneClicked(phone, it)
            }
            // A null number is formatted as an empty string.
            phoneViewHolder.subtitleView.text = phoneFormatter.format(phone.phone.orEmpty())
            phoneViewHolder.titleView.text = phone.name
            phoneViewHolder.deleteButton.setOnClickListener(
                {
                    onPhoneDeleted(phone, it)
                }
            )
        }
    }

    /**
     * Common base, so a single adapter type can hold both the add-row and phone-row holders.
     */
    open class EmergencyViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView)

    inner class AddPhoneViewHolder(
        itemView: View,
    ) : EmergencyViewHolder(itemView) {
        init {
            FontManager.setRegular(itemView.findViewById(R.id.add_phone_title))
        }
    }

    inner class PhoneViewHolder(
        itemView: View,
    ) : EmergencyViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.phone_title)
        val subtitleView: TextView = itemView.findViewById(R.id.phone_subtitle)
        val deleteButton: ImageView = itemView.findViewById(R.id.phone_delete)
        init {
            FontManager.setMedium(titleView)
            FontManager.setRegular(subtitleView)
        }
    }

    companion object {
        private const val VIEW_TYPE_PHONE = 0
        private const val VIEW_TYPE_BUTTON = 1
    }
}
