/*
 * Connects TicketViewModel's LiveData to the chat views, the rating panel and the bound-trip
 * panel. onCreate builds the view model from the app graph and the intent's extras, wires the send
 * box and rating buttons, and observes every state and event. The bound-trip part routes the
 * picker's result into loadBoundTrip. The selected-trip state then drives that panel, the call
 * buttons and the options menu, which is rebuilt on each change. CallDialog callbacks come back
 * here and go on to the view model.
 */
package com.priravik.priravik.feature.ticket

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityTicketBinding
import app.di.BaseApplication
import call.CallDialog
import com.priravik.base.R
import com.priravik.priravik.feature.trip.review.ReviewTripActivity
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TicketMessage
import com.priravik.priravik.struct.status.CallContactResponse
import ui.controls.ToastHelper

/**
 * A support ticket: its title, its messages and the footer, and a box to write to support; the answer's rating;
 * the trip it is about (picked from the rider's trips), calls about that trip and the trip's rating.
 * Opened for an existing ticket ([openTicket]) or for a new one of a type ([openNewTicket]).
 */
class TicketActivity : TicketBaseActivity(), CallDialog.CallDialogListener {

    companion object {
        fun openTicket(context: Context, ticket: Ticket) {
            // These extras reach the view model as its args bundle; the footer observer also reads
            // "new_ticket" directly.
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

    /**
     * Built on first use, once the intent is set. ViewModelProvider keeps the instance across
     * configuration changes, so the factory runs only when no instance is stored yet. Missing
     * extras become an empty bundle.
     */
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

    /**
     * The lambda reads viewModel only when a row is bound, so creating the adapter here does not
     * build the view model early.
     */
    private val adapter = MessagesAdapter { viewModel.formatMessageTime(it) }
    private lateinit var binding: ActivityTicketBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTicketBinding.inflate(layoutInflater)
        // When initContentView returns false, onCreate stops here and none of the listeners or
        // observers below are set.
        if (!initContentView(binding.root)) return
        val content = binding.chatContent
        // The base class's toolbar field is filled before the bar becomes the action bar.
        toolbar = binding.appBar.toolbar
        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        content.chatMessages.layoutManager = LinearLayoutManager(this)
        content.chatMessages.adapter = adapter

        content.chatSend.setOnClickListener {
            // The text is trimmed and blank input sends nothing. The box is cleared only when
            // getMessageResult reports success.
            val text = content.chatMessage.text.toString().trim()
            if (text.isNotEmpty()) viewModel.sendMessage(text)
        }
        viewModel.getTicketTitleState().observe(this) { supportActionBar?.title = it }
        viewModel.getMessages().observe(this) {
            adapter.setMessages(it.messages)
            content.emptyChat.visibility = if (it.messages.isEmpty()) View.VISIBLE else View.GONE
            // canRating shows or hides the rating panel, and ratingText is its prompt.
            binding.root.findViewById<View>(R.id.ticket_rating).visibility = if (it.canRating) View.VISIBLE else View.GONE
            binding.root.findViewById<TextView>(R.id.ticket_rating_text).text = it.ratingText
        }
        binding.root.findViewById<View>(R.id.rate_good).setOnClickListener { viewModel.rateTicket("good") }
        binding.root.findViewById<View>(R.id.rate_bad).setOnClickListener { viewModel.rateTicket("bad") }
        // A successful rating hides the panel so it can't be sent twice. A non-blank message is
        // toasted whether the rating succeeded or not.
        viewModel.getRatingResult().observe(this) { (success, message) ->
            if (success) binding.root.findViewById<View>(R.id.ticket_rating).visibility = View.GONE
            message?.takeIf { it.isNotBlank() }?.let { ToastHelper.showToast(this, it, false) }
        }
        observeBoundTrip()
        viewModel.getFooter().observe(this) {
            content.chatFooterMessageTitle.text = it.title
            content.chatFooterMessageText.text = it.text
            // The footer note is hidden only when both its title and its text are null or blank.
            content.chatFooterMessage.visibility = if (it.title.isNullOrBlank() && it.text.isNullOrBlank()) View.GONE else View.VISIBLE
            // The message box is there while the rider may still write: a new ticket's first message, or what the server allows.
            content.chatFooter.visibility = if ((it.canComment || intent.getBooleanExtra("new_ticket", false)) && !it.closed) View.VISIBLE else View.GONE
        }
        viewModel.getLoadingStatus().observe(this) { if (it) content.loader.show(this) else content.loader.hide(this) }
        viewModel.getSendingStatus().observe(this) {
            // INVISIBLE keeps the space, so the send button and the sending indicator swap in
            // place.
            content.chatSend.visibility = if (it) View.INVISIBLE else View.VISIBLE
            content.chatSending.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }
        viewModel.getMessageResult().observe(this) { (success, message) ->
            if (success) content.chatMessage.text.clear()
            message?.takeIf { it.isNotBlank() }?.let { ToastHelper.showToast(this, it, false) }
        }
        viewModel.getSendErrorSignal().observe(this) { ToastHelper.showToast(this, R.string.ConnectionErrorMsg, false) }
        viewModel.getToastResult().observe(this) { it?.let { text -> ToastHelper.showToast(this, text, false) } }
        // Any close the view model decides on, including the one after requestClose, ends here.
        viewModel.getCloseSignal().observe(this) { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home does not finish directly; the view model decides and answers through
            // getCloseSignal.
            android.R.id.home -> viewModel.requestClose()
            // The good rating loads the bound trip first, and getBoundRideId then opens the review
            // as liked. The bad rating goes through getTripRatingEvent.
            R.id.rate_trip_good -> viewModel.loadBoundTripForRating()
            R.id.rate_trip_bad -> viewModel.openTripRating()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Rating the bound trip, good or bad, while the rider may rate it. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Before the selected-trip state has a value, or without a trip or permission to rate, no
        // menu is shown. invalidateOptionsMenu in the state observer re-runs this method.
        val (trip, ratingAllowed) = viewModel.getSelectedTripState().value ?: return false
        if (trip == null || !ratingAllowed) return false
        menu.add(Menu.NONE, R.id.rate_trip_good, Menu.NONE, R.string.ticket_rate_trip_good)
        menu.add(Menu.NONE, R.id.rate_trip_bad, Menu.NONE, R.string.ticket_rate_trip_bad)
        return true
    }

    /**
     * The trip the ticket is about: picked from the rider's trips when asked for (or with the panel's button),
     * shown above the messages, removed with the panel's Remove; the calls about it; its rating.
     */
    private fun observeBoundTrip() {
        val content = binding.chatContent
        val callCompany = content.contactDriverPanel.root.findViewById<View>(R.id.call_company)
        val callDriver = content.contactDriverPanel.root.findViewById<View>(R.id.call_driver)
        viewModel.getSelectTripSignal().observe(this) { pickTrip() }
        content.bindRideButton.setOnClickListener { pickTrip() }
        content.boundTripContent.remove.setOnClickListener { viewModel.clearSelectedTrip() }
        viewModel.getSelectedTripState().observe(this) { (trip, ratingAllowed) ->
            content.boundTrip.visibility = if (trip != null || ratingAllowed) View.VISIBLE else View.GONE
            content.boundTripContent.boundPanel.visibility = if (trip != null) View.VISIBLE else View.GONE
            content.bindRideButton.visibility = if (ratingAllowed) View.VISIBLE else View.GONE
            content.boundTripContent.boundTitle.text = trip?.getStatus()
            content.boundTripContent.route.text = trip?.getRoute()
            content.boundTripContent.dateTime.text = trip?.getDate()
            content.boundTripContent.status.visibility = View.GONE
            // Rebuilds the menu so the trip rating items follow the current trip and rating
            // permission.
            invalidateOptionsMenu()
        }
        // The first flag is the company call, the second the driver call.
        viewModel.getCallButtonsState().observe(this) { (company, driver) ->
            callCompany.visibility = if (company) View.VISIBLE else View.GONE
            callDriver.visibility = if (driver) View.VISIBLE else View.GONE
        }
        callCompany.setOnClickListener { showCallMethods("feedback") }
        callDriver.setOnClickListener { showCallMethods("driver") }
        // A method that needs the rider's consent shows its text first.
        viewModel.getCallToEvent().observe(this) {
            AlertDialog.Builder(this).setMessage(it)
                .setPositiveButton(R.string.call) { _, _ -> viewModel.callTo() }
                .setNegativeButton(R.string.Cancel, null)
                .show()
        }
        viewModel.getCallUriResult().observe(this) { number ->
            runCatching { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) }
        }
        viewModel.getTripRatingEvent().observe(this) { (tripId, like) -> ReviewTripActivity.start(this, tripId, like) }
        viewModel.getBoundRideId().observe(this) { ReviewTripActivity.start(this, it, true) }
    }

    /**
     * The picker takes the shared fragment container. A null result, from the toolbar's arrow,
     * leaves the bound trip as it was.
     */
    private fun pickTrip() = BindRideFragment.show(this, R.id.fragment_container) { tripId -> tripId?.let(viewModel::loadBoundTrip) }

    private fun showCallMethods(place: String) {
        // Without a selected trip no call dialog opens.
        val tripId = viewModel.getSelectedTripState().value?.first?.tripId ?: return
        // This activity is passed as the dialog's listener, so onCallContact and onChatOpen arrive
        // below.
        showDialogFragment(supportFragmentManager, CallDialog.newInstance(tripId, place, this, true), "call_methods")
    }

    override fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean) {
        // The chosen contact goes to the view model with the flag fixed at true.
        viewModel.applyContact(contact, true)
    }

    /** Writing instead of calling: the message box. */
    override fun onChatOpen() {
        binding.chatContent.chatMessage.requestFocus()
    }

    /** The ticket's messages, one text row each with its time. */
    private class MessagesAdapter(private val time: (TicketMessage) -> String?) : RecyclerView.Adapter<MessagesAdapter.Holder>() {
        private var messages: List<TicketMessage> = emptyList()

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        fun setMessages(list: List<TicketMessage>) {
            // The whole list is replaced and every row is redrawn.
            messages = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
            // setPadding takes pixels, so the 8 is not scaled for screen density.
            setPadding(0, 8, 0, 8)
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val message = messages[position]
            // Null parts are dropped. Text "Hi" with time "12:30" gives two lines, and a null time
            // gives just "Hi".
            holder.text.text = listOfNotNull(message.text, time(message)).joinToString("\n")
        }

        override fun getItemCount() = messages.size
    }
}
