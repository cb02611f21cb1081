package com.priravik.priravik.feature.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SupportAnalytics
import app.binding.FeedBackBinding
import app.di.BaseApplication
import app.di.fillBaseActivity2
import call.CallDialog
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.ticket.BindRideFragment
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.status.CallContactResponse
import kotlinx.coroutines.launch

/**
 * Support (for one trip, or all of the rider's): the tickets (tap opens one) and a new ticket, which asks for
 * the ticket type and opens a new ticket of it. A call about a trip during an active trip asks which trip, then
 * offers that trip's contacts; a logged-out rider sees the login panel with the city's picture.
 */
class FeedBackActivity : BaseActivity2(), CallDialog.CallDialogListener {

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

    private lateinit var binding: FeedBackBinding
    private val adapter = TicketsAdapter()

    // Whether a contact picked for the bound trip forgets the call made about it earlier (bindTripRequest).
    private var resetContacts = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedBackBinding.inflate(layoutInflater)
        if (!initContentView(binding.root)) return
        toolbar = binding.appBar.toolbar
        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setTitle(R.string.feedback_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.ticketsList.setLoadingView(binding.shimmerEmpty.root)
        binding.ticketsList.setEmptyView(binding.emptyLayout.root, true)
        // A list that failed to load is asked for again with a tap.
        binding.emptyLayout.root.setOnClickListener { viewModel.observeTickets() }
        binding.addTicketButton.setOnClickListener { viewModel.addTicket() }
        binding.unauthorized.authText.setText(R.string.feedback_login)
        binding.unauthorized.authButton.setOnClickListener { startActivity(LoginActivity.createIntent(this)) }

        viewModel.ticketsData.observe(this) {
            binding.emptyLayout.textView.setText(R.string.feedback_no_tickets)
            adapter.tickets = it
            if (binding.ticketsList.adapter == null) binding.ticketsList.adapter = adapter else adapter.notifyDataSetChanged()
        }
        viewModel.refreshEvent.observe(this) { binding.emptyLayout.textView.setText(R.string.feedback_load_failed) }
        viewModel.pictureRequest.observe(this) { (picture, loggedIn) ->
            binding.unauthorized.root.visibility = if (loggedIn) View.GONE else View.VISIBLE
            binding.addTicketButton.visibility = if (loggedIn) View.VISIBLE else View.GONE
            picture?.let { binding.unauthorized.image.setImageBitmap(it) }
        }
        viewModel.openTypesEvent.observe(this) { showTicketTypes() }
        viewModel.openTicketEvent.observe(this) { it?.let { ticket -> TicketActivity.openTicket(this, ticket) } }
        viewModel.createTicketEvent.observe(this) {
            it?.let { (type, tripId) -> TicketActivity.openNewTicket(this, tripId ?: -1L, type, false) }
        }
        // A call about a trip during an active trip: which trip it is about.
        viewModel.sendPush.observe(this) { BindRideFragment.show(this, R.id.feedback_tickets, viewModel::selectTrip) }
        viewModel.bindTripRequest.observe(this) {
            it?.let { (tripId, reset) ->
                resetContacts = reset
                showDialogFragment(supportFragmentManager, CallDialog.newInstance(tripId, "feedback", this, true), "call_methods")
            }
        }
        viewModel.unbindTripRequest.observe(this) { showMessage(getString(R.string.feedback_trip_unbound)) }
        viewModel.showMessage.observe(this) { showMessage(it) }
        // A method without a link to open is called as it is.
        viewModel.openUrlRequest.observe(this) { if (it.isNullOrBlank()) viewModel.callTo() else openUrl(it) }
        viewModel.openTicketRequest.observe(this) { dial(it) }
        viewModel.loadPicture()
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

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean) {
        viewModel.onContactSelected(contact, resetContacts)
    }

    /** Writing instead of calling: a ticket about the bound trip. */
    override fun onChatOpen() {
        viewModel.onTicketMethodClick()
    }

    override fun onCallCanceled() {
        viewModel.unbindTrip()
    }

    private fun dial(number: String) {
        runCatching { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) }
    }

    /** The ticket types to pick from; the pick goes to the view model. */
    private fun showTicketTypes() {
        lifecycleScope.launch {
            val types = runCatching { graph.ticketsInteractor.getTicketTypes() }.getOrElse {
                if (isAlive) showMessage(getString(R.string.feedback_load_failed))
                return@launch
            }.orEmpty()
            if (types.isEmpty() || !isAlive) return@launch
            AlertDialog.Builder(this@FeedBackActivity)
                .setItems(types.map { it.value }.toTypedArray()) { _, which -> viewModel.onTicketTypeSelected(types[which]) }
                .show()
        }
    }

    /** The tickets, one row each: the type and the number; a tap opens the ticket. */
    private inner class TicketsAdapter : RecyclerView.Adapter<TicketsAdapter.Holder>() {
        var tickets: List<Ticket> = emptyList()

        inner class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(layoutInflater.inflate(R.layout.item_simple_text, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val ticket = tickets[position]
            holder.text.text = listOfNotNull(ticket.typeName, ticket.id?.let { "\u2116 $it" }).joinToString("  ")
            holder.text.setOnClickListener { TicketActivity.openTicket(this@FeedBackActivity, ticket) }
        }

        override fun getItemCount() = tickets.size
    }
}
