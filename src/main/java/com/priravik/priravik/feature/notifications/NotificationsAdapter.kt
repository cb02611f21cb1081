/*
 * Binds a list of push messages owned by the caller to cards and turns taps into Listener calls.
 * The list is held, not copied: closing a card removes the message from it, notifies the removal,
 * then tells the listener. configure sets which parts show on every card and rebinds them all. A
 * set of bound messages limits onMessageShown to one call per message for the adapter's life.
 */
package com.priravik.priravik.feature.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.storage.PictureCache
import app.account.storage.PictureType
import com.priravik.base.R
import com.priravik.priravik.struct.DialogButton
import com.priravik.priravik.struct.PushMessage

/**
 * Push messages as cards (the menu header shows its one message this way): a tap on a card opens
 * its content, a message can be closed, and its first button acts. Each message is reported shown
 * once.
 */
class NotificationsAdapter(
    private val context: Context,
    private val pictureCache: PictureCache,
    private val messages: MutableList<PushMessage>,
    private val listener: Listener
) : RecyclerView.Adapter<NotificationsAdapter.Holder>() {

    interface Listener {
        /** The list changed (a message was closed): the owner refreshes what it shows. */
        fun contentWasChanged()
        fun onContentClick()
        fun onMessageShown(message: PushMessage?)
        fun onMessageClosed(message: PushMessage?)
        fun onButtonClick(message: PushMessage?, button: DialogButton?)
    }

    /**
     * All three parts show until configure says otherwise.
     */
    private var closable = true
    private var buttonsVisible = true
    private var iconsVisible = true
    /**
     * Keyed by PushMessage's equals and hashCode and never cleared, so scrolling back or a
     * configure rebind does not report a message again.
     */
    private val shown = hashSetOf<PushMessage>()

    /** Which parts of the cards show: the close button, the message's button, its header icon. */
    fun configure(closable: Boolean, buttonsVisible: Boolean, iconsVisible: Boolean) {
        this.closable = closable
        this.buttonsVisible = buttonsVisible
        this.iconsVisible = iconsVisible
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_menu_notification, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        // add returns true only the first time a message is bound.
        if (shown.add(message)) listener.onMessageShown(message)
        holder.title.text = message.title
        holder.title.visibility = if (message.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.text.text = message.text
        // With icons off or no cached picture the bitmap is null; setting it clears what a
        // recycled holder showed, and the view is hidden.
        val icon = if (iconsVisible) pictureCache.getPicture(message.params?.customHeader?.icon(), PictureType.PRIMARY) else null
        holder.icon.setImageBitmap(icon)
        holder.icon.visibility = if (icon != null) View.VISIBLE else View.GONE
        // A card tap does not pass the message to the listener.
        holder.itemView.setOnClickListener { listener.onContentClick() }

        holder.close.visibility = if (closable) View.VISIBLE else View.GONE
        holder.close.setOnClickListener {
            // The index is looked up at click time, not taken from position: after the card at 1
            // is closed, the card bound at 2 is at 1. A message already gone is skipped, but both
            // listener calls still run.
            val index = messages.indexOf(message)
            if (index >= 0) {
                messages.removeAt(index)
                notifyItemRemoved(index)
            }
            listener.onMessageClosed(message)
            listener.contentWasChanged()
        }

        // Only the first button is shown; a card with none hides it, and the click listener would
        // then pass a null button.
        val button = message.params?.buttons?.firstOrNull()
        holder.button.visibility = if (buttonsVisible && button != null) View.VISIBLE else View.GONE
        holder.button.text = button?.text
        holder.button.setOnClickListener { listener.onButtonClick(message, button) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.notification_icon)
        val title: TextView = view.findViewById(R.id.notification_title)
        val text: TextView = view.findViewById(R.id.notification_text)
        val close: View = view.findViewById(R.id.notification_close)
        val button: Button = view.findViewById(R.id.notification_button)
    }
}
