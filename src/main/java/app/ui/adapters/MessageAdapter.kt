/*
 * Renders a chat thread in a RecyclerView, aligning each bubble to the start or end of its row by
 * author type and choosing its background and text colours from a three-way classification of
 * author and unread state. A message whose classification groups with the one above it loses its
 * top margin and uses the "next" bubble drawable, so runs of related messages read as one block.
 * Long-pressing a bubble hands its shown text to the Callback. setMessages only swaps the list
 * reference and raises no change notification itself.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide
import app.extensions.orZero
import app.extensions.show
import app.ui.FontManager
import utils.dpToPx
import com.priravik.base.R
import com.priravik.priravik.struct.Message

class MessageAdapter(
    private var messages: List<Message>,
    private val callback: Callback
) : RecyclerView.Adapter<MessageAdapter.MessageHolder>() {

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        // Position 0 has no predecessor, so previousMessage is null and the first bubble always
        // gets the 8dp margin and the first-in-group drawable.
        val previousMessagePosition = position - 1
        val previousMessage = if (previousMessagePosition < messages.size && position >= 1) {
            messages[previousMessagePosition]
        } else {
            null
        }
        val message = messages[position]
        var sameBaseLayout = false
        if (previousMessage != null) {
            // Grouped when both messages share a type, or when both are received (Primary or
            // Secondary) whatever their unread state: a read received message followed by an
            // unread one groups, but an own message followed by a received one does not.
            sameBaseLayout = getMessageType(previousMessage) == getMessageType(message)
                    || ((getMessageType(previousMessage) == SecondarySubTitle
                    || getMessageType(previousMessage) == PrimarySubTitle) &&
                    (getMessageType(message) == SecondarySubTitle
                            || getMessageType(message) == PrimarySubTitle))
        }

        holder.titleView.text = message.text
        // The name is shown only for received messages; for own messages it is cleared and hidden
        // so a reused holder shows no leftover name.
        if (getMessageType(message) != NoSubTitle) {
            holder.nameView.text = message.name
            holder.nameView.show()
        } else {
            holder.nameView.text = ""
            holder.nameView.hide()
        }
        holder.dateView.text = message.date

        // update margins and gravity by author type
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            val alignParent = when (message.authorType) {
                1 -> RelativeLayout.ALIGN_PARENT_START
                else -> RelativeLayout.ALIGN_PARENT_END
            }
            addRule(alignParent)
            topMargin = if (sameBaseLayout) 0 else holder.itemView.context.dpToPx(8)
        }
        holder.content.layoutParams = layoutParams

        // update bubble background
        when (getMessageType(message)) {
            // Own messages, meaning authorType is not above zero.
            NoSubTitle -> {
                holder.content
                    .setBubbleBackground(
                        if (sameBaseLayout) R.drawable.chatbox_my_next else R.drawable.chatbox_my
                    )
                with(holder) {
                    titleView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageTitleColor
                    ))
                    nameView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageSubTitleColor
                    ))
                    dateView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageSubTitleColor
                    ))
                }
            }
            // Received messages with no unread count.
            PrimarySubTitle -> {
                holder.content
                    .setBubbleBackground(
                        if (sameBaseLayout) R.drawable.chatbox_received_read_next
                        else R.drawable.chatbox_received_read
                    )
                with(holder) {
                    titleView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageTitleColor
                    ))
                    nameView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageSubTitleColor
                    ))
                    dateView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageSubTitleColor
                    ))
                }
            }
            // Received messages whose unread count is above zero use the Unread colour set.
            SecondarySubTitle -> {
                holder.content
                    .setBubbleBackground(
                        if (sameBaseLayout) R.drawable.chatbox_received_next
                        else R.drawable.chatbox_received
                    )
                with(holder) {
                    titleView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageTitleColorUnread
                    ))
                    nameView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageSubTitleColorUnread
                    ))
                    dateView.setTextColor(ContextCompat.getColor(
                        content.context,
                        R.color.MessageSubTitleColorUnread
                    ))
                }
            }
        }
        // Reads the text currently shown in titleView rather than the Message, skips blank text,
        // and wraps the callback in runCatching so an exception from it is swallowed; returning
        // true consumes the long press.
        holder.content.setOnLongClickListener {
            runCatching {
                val text = holder.titleView.text.toString()
                if (text.isNotBlank()) {
                    callback.onMessageSend(text)
                }
            }
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * Example: authorType 2 with unread 3 gives SecondarySubTitle, authorType 2 with unread 0
     * gives PrimarySubTitle, and authorType 0 gives NoSubTitle whatever the unread count.
     */
    private fun getMessageType(msg: Message): Int {
        if (msg.authorType.orZero() > 0) {
            return if (msg.unread.orZero() > 0) {
                SecondarySubTitle
            } else {
                PrimarySubTitle
            }
        } else {
            return NoSubTitle
        }
    }

    /**
     * Replaces the whole background drawable, so each bind fully overrides the bubble set by a
     * previous binding.
     */
    private fun ViewGroup.setBubbleBackground(drawableId: Int) {
        background = ContextCompat.getDrawable(
            context,
            drawableId
        )
    }

    fun setMessages(messages: List<Message>) {
        this.messages = messages
    }

    /**
     * Looks its views up once when the holder is created; title, name and date are searched inside
     * the content container rather than the whole row.
     */
    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: ViewGroup
        val titleView: TextView
        val nameView: TextView
        val dateView: TextView

        init {
            content = itemView.findViewById(R.id.content_message)
            titleView = content.findViewById(R.id.title_message)
            nameView = content.findViewById(R.id.name)
            dateView = content.findViewById(R.id.date_message)
            FontManager.setRegular(titleView, nameView, dateView)
        }
    }

    interface Callback {
        fun onMessageSend(text: String)
    }

    /**
     * These codes select bubble styling only; the adapter does not override getItemViewType, so
     * every row shares one layout.
     */
    companion object {
        private const val NoSubTitle = 0
        private const val PrimarySubTitle = 1
        private const val SecondarySubTitle = 2
    }

}
