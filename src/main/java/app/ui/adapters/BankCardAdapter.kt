/*
 * Shows a list of bank cards in a RecyclerView, optionally followed by one trailing row for adding
 * a card. A null entry in the internal list marks that add row: getItemViewType maps it to view
 * type 1, onCreateViewHolder inflates the matching layout, and onAddCardClick reports a tap only
 * while it is the last entry. Card rows report check changes and deletions through
 * BankCardListener, and a row tap toggles the checkbox, which in turn fires the check handler. The
 * locked flag is read at each tap, so setLocked takes effect without a rebind.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.ui.widgets.CustomProgressBar
import extensions.NumberUtils
import app.extensions.ViewUtils
import app.ui.FontManager

/**
 * The given cards are copied into the adapter's own list, so later changes to the caller's list
 * are not seen until setCards is called.
 */
class BankCardAdapter(cards: List<BankCard>?, availableAddCard: Boolean, private val listener: BankCardListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var showAddCard = false
    private var locked = false
    /**
     * Holds the cards in display order, plus the null add-row marker at the end when showAddCard
     * is true; getItemCount counts that marker, so 3 cards with the add row give 4 items.
     */
    private val cards: MutableList<BankCard?> = ArrayList()

    init {
        if (cards != null) {
            this.cards.addAll(cards)
        }
        showAddCard = availableAddCard
        if (showAddCard) {
            this.cards.add(null)
        }
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun getItemViewType(position: Int): Int {
        // Null entries, and positions outside the list, give type 1 (the add row); every card
        // gives type 0.
        return if (cards.getOrNull(position) == null) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_bank_card, parent, false)
            BankCardViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_add_bank_card, parent, false)
            val holder = AddCardViewHolder(itemView)
            // The click reads the holder's position at tap time rather than capturing one here,
            // since a holder is reused across positions.
            itemView.setOnClickListener { v -> onAddCardClick(holder, v) }
            holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = cards.getOrNull(position)
        if (card != null) {
            val cardHolder = holder as BankCardViewHolder
            
            // UI初期状態の設定
            ViewUtils.show(cardHolder.checkBox)
            // Rebinding resets the loader that onCardCheckedChanged shows, so a row stays in its
            // loading state until it is bound again, for example after setCards.
            ViewUtils.hide(cardHolder.progressBar)
            
            // 行（View）タップでCheckBoxの切り替えを可能にする
            cardHolder.itemView.setOnClickListener { v -> onCardRowClick(cardHolder, v) }
            
            // リスナー解除
            cardHolder.checkBox.setOnCheckedChangeListener(null)
            // Because the listener was cleared just above, restoring the stored state here neither
            // shows the loader nor sends onCardChecked.
            cardHolder.checkBox.isChecked = card.isChecked
            
            // リスナー再設定
            cardHolder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                onCardCheckedChanged(cardHolder, card, isChecked)
            }
            
            cardHolder.titleView.text = card.title
            cardHolder.subtitleView.text = card.subtitle
            cardHolder.deleteButton.setOnClickListener { v -> onCardDeleteClick(card, v) }
        }
    }

    private fun onCardRowClick(holder: BankCardViewHolder, v: View) {
        if (!locked) {
            // toggle() changes the checked state, which fires the listener set in onBindViewHolder
            // and so reaches onCardCheckedChanged.
            holder.checkBox.toggle()
        }
    }

    private fun onCardCheckedChanged(holder: BankCardViewHolder, card: BankCard, isChecked: Boolean) {
        // While locked, no loader is shown and the listener is not called.
        if (!locked) {
            // ローディング表示に切り替える
            ViewUtils.hide(holder.checkBox)
            ViewUtils.show(holder.progressBar)
            listener.onCardChecked(NumberUtils.toLong(card.id), isChecked)
        }
    }

    private fun onCardDeleteClick(card: BankCard, v: View) {
        if (!locked) {
            listener.onCardDelete(card)
        }
    }

    private fun onAddCardClick(holder: AddCardViewHolder, view: View) {
        val pos = holder.adapterPosition
        // Reports only when the tapped row is the last entry and is the null marker; a holder no
        // longer in the adapter has position -1 (RecyclerView.NO_POSITION) and fails this check.
        // With 3 cards plus the marker, only position 3 passes. This path does not read locked.
        if (cards.size - 1 == pos && cards.getOrNull(pos) == null) {
            listener.onAddClick()
        }
    }

    inner class BankCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: CustomProgressBar = itemView.findViewById(R.id.loader)
        val checkBox: CheckBox = itemView.findViewById(R.id.card_check)
        val titleView: TextView = itemView.findViewById(R.id.card_title)
        val subtitleView: TextView = itemView.findViewById(R.id.card_subtitle)
        val deleteButton: ImageView = itemView.findViewById(R.id.card_delete)

        /**
         * Fonts are applied once per holder at creation, not on every bind.
         */
        init {
            FontManager.setBold(titleView)
            FontManager.setRegular(subtitleView)
        }
    }

    inner class AddCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.add_card_title)

        init {
            FontManager.setRegular(titleView)
        }
    }

    interface BankCardListener {
        fun onAddClick()
        fun onCardDelete(card: BankCard)
        fun onCardChecked(guid: Long, checked: Boolean)
    }

    /**
     * A null list is treated as empty; the add-row marker is appended when showAddCard is set,
     * then these entries replace the adapter's list and every row is rebound.
     */
    fun setCards(list: MutableList<BankCard?>?) {
        val cards = list ?: ArrayList()
        if (showAddCard) {
            cards.add(null)
        }
        this.cards.clear()
        this.cards.addAll(cards)
        notifyDataSetChanged()
    }

    companion object
}
