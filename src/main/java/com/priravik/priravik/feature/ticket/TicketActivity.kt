package com.priravik.priravik.feature.ticket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityTicketBinding
import app.di.BaseApplication
import com.priravik.base.R
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TicketMessage
import ui.controls.ToastHelper

/**
 * A support ticket: its title, its messages and the footer, and a box to write to support.
 * Opened for an existing ticket ([openTicket]) or for a new one of a type ([openNewTicket]).
 */
class TicketActivity : TicketBaseActivity() {

    companion object {
        fun openTicket(context: Context, ticket: Ticket) {
            context.startActivity(Intent(context, TicketActivity::class.java)
                .putExtra("ticket_extra", ticket)
                .putExtra("new_ticket", false))
        }

        /** A new ticket of [type], bound to the trip [tripId]; [fromTrip] when opened from the trip screen. */
        fun openNewTicket(context: Context, tripId: Long, type: KeyValue, fromTrip: Boolean) {
            context.startActivity(Intent(context, TicketActivity::class.java)
                .putExtra("ticket_type_extra", type)
                .putExtra("bound_ride_id_extra", tripId)
                .putExtra("from_trip_extra", fromTrip)
                .putExtra("new_ticket", true))
        }
    }

    private val viewModel: TicketViewModel by lazy {
        val graph = (applicationContext as BaseApplication).graph
        val args = intent.extras ?: Bundle()
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = with(graph) {
                TicketViewModel(memoryCache, authRepository, ticketMessagesInteractor, ticketsInteractor, tripsInteractor,
                    tripContactsInteractor, settingsInteractor, args) as T
            }
        })[TicketViewModel::class.java]
    }

    private val adapter = MessagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityTicketBinding.inflate(layoutInflater)
        if (!initContentView(binding.root)) return
        val content = binding.chatContent
        toolbar = binding.appBar.toolbar
        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        content.chatMessages.layoutManager = LinearLayoutManager(this)
        content.chatMessages.adapter = adapter

        content.chatSend.setOnClickListener {
            val text = content.chatMessage.text.toString().trim()
            if (text.isNotEmpty()) viewModel.sendMessage(text)
        }
        viewModel.getTicketTitleState().observe(this) { supportActionBar?.title = it }
        viewModel.getMessages().observe(this) {
            adapter.setMessages(it.messages)
            content.emptyChat.visibility = if (it.messages.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.getFooter().observe(this) {
            content.chatFooterMessageTitle.text = it.title
            content.chatFooterMessageText.text = it.text
            content.chatFooterMessage.visibility = if (it.title.isNullOrBlank() && it.text.isNullOrBlank()) View.GONE else View.VISIBLE
            // The message box is there while the rider may still write: a new ticket's first message, or what the server allows.
            content.chatFooter.visibility = if ((it.canComment || intent.getBooleanExtra("new_ticket", false)) && !it.closed) View.VISIBLE else View.GONE
        }
        viewModel.getLoadingStatus().observe(this) { if (it) content.loader.show(this) else content.loader.hide(this) }
        viewModel.getSendingStatus().observe(this) {
            content.chatSend.visibility = if (it) View.INVISIBLE else View.VISIBLE
            content.chatSending.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }
        viewModel.getMessageResult().observe(this) { (success, message) ->
            if (success) content.chatMessage.text.clear()
            message?.takeIf { it.isNotBlank() }?.let { ToastHelper.showToast(this, it, false) }
        }
        viewModel.getSendErrorSignal().observe(this) { ToastHelper.showToast(this, R.string.ConnectionErrorMsg, false) }
        viewModel.getToastResult().observe(this) { it?.let { text -> ToastHelper.showToast(this, text, false) } }
        viewModel.getCloseSignal().observe(this) { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The ticket's messages, one text row each with its date. */
    private class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.Holder>() {
        private var messages: List<TicketMessage> = emptyList()

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        fun setMessages(list: List<TicketMessage>) {
            messages = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
            setPadding(0, 8, 0, 8)
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val message = messages[position]
            holder.text.text = listOfNotNull(message.text, message.date).joinToString("\n")
        }

        override fun getItemCount() = messages.size
    }
}
