package com.priravik.priravik.feature.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.analytics.SupportAnalytics
import app.di.BaseApplication
import app.di.fillBaseActivity2
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.struct.Ticket
import kotlinx.coroutines.launch

/**
 * Support for one trip: the trip's tickets (tap opens one) and "write to support", which asks for
 * the ticket type and opens a new ticket of it.
 */
class FeedBackActivity : BaseActivity2() {

    companion object {
        private const val EXTRA_TRIP_ID = "extraTripId"

        fun start(context: Context, tripId: Long) {
            context.startActivity(Intent(context, FeedBackActivity::class.java).putExtra(EXTRA_TRIP_ID, tripId))
        }

        fun openFeedback(context: Context, tripId: Long) = start(context, tripId)
    }

    init {
        // The screen's objects come from the container once a context exists, as in the Hilt-style bases.
        addOnContextAvailableListener { (applicationContext as BaseApplication).graph.fillBaseActivity2(this) }
    }

    private val graph get() = (applicationContext as BaseApplication).graph

    private val viewModel: FeedbackViewModel by lazy {
        val tripId = intent.getLongExtra(EXTRA_TRIP_ID, -1L)
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = with(graph) {
                FeedbackViewModel(ticketsInteractor, tripsInteractor, tripContactsInteractor, authRepository,
                    SupportAnalytics(analyticsTracker), pictureCache, tripId) as T
            }
        })[FeedbackViewModel::class.java]
    }

    private var tickets: List<Ticket> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null, false)
        if (!initContentView(root)) return
        val list = root.findViewById<ListView>(R.id.ticketsList)
        list.setOnItemClickListener { _, _, position, _ -> tickets.getOrNull(position)?.let { TicketActivity.openTicket(this, it) } }
        root.findViewById<Button>(R.id.newTicketButton).setOnClickListener { viewModel.addTicket() }

        viewModel.ticketsData.observe(this) {
            tickets = it
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, it.map { ticket -> ticket.typeName ?: ticket.id.toString() })
        }
        viewModel.openTypesEvent.observe(this) { showTicketTypes() }
        viewModel.openTicketEvent.observe(this) { it?.let { ticket -> TicketActivity.openTicket(this, ticket) } }
        viewModel.createTicketEvent.observe(this) {
            it?.let { (type, tripId) -> TicketActivity.openNewTicket(this, tripId ?: -1L, type, false) }
        }
        viewModel.openUrlRequest.observe(this) { openUrl(it) }
        viewModel.handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        viewModel.observeTickets()
    }

    override fun onStop() {
        viewModel.cancelTicketsJob()
        super.onStop()
    }

    /** The ticket types to pick from; the pick goes to the view model. */
    private fun showTicketTypes() {
        lifecycleScope.launch {
            val types = runCatching { graph.ticketsInteractor.getTicketTypes() }.getOrNull().orEmpty()
            if (types.isEmpty() || !isAlive) return@launch
            AlertDialog.Builder(this@FeedBackActivity)
                .setItems(types.map { it.value }.toTypedArray()) { _, which -> viewModel.onTicketTypeSelected(types[which]) }
                .show()
        }
    }
}
