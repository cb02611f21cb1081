/*
 * Checks the support screen's view model against the app's graph and StandIn. A ticket is sent
 * first through the ticket messages interactor, so the list the view model observes holds exactly
 * one known id. The same view model then runs three flows in order, each read from its own
 * LiveData: the ticket list, choosing a type for a new ticket, and opening the existing ticket
 * from a VIEW intent.
 */
package com.priravik.priravik.feature.feedback

import android.content.Intent
import android.net.Uri
import app.model.NewTicketRequest
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.KeyValue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The support screen: the rider's tickets, the ticket types, and opening a ticket from a link. */
@RunWith(RobolectricTestRunner::class)
class FeedbackViewModelTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())

    @Test
    fun `tickets are listed, a type opens a new ticket and a link opens an existing one`() {
        app.logIn()
        // The `!!` fails the test at once if sendTicket returns null, before any view model
        // exists.
        val id = runBlocking { app.graph.ticketMessagesInteractor.sendTicket(NewTicketRequest(null, "app", "The map is blank", null)) }!!.ticketId
        val graph = app.graph
        val vm = FeedbackViewModel(graph.ticketsInteractor, graph.tripsInteractor, graph.tripContactsInteractor, app.auth, graph.supportAnalytics, graph.pictureCache, -1L)

        vm.observeTickets()
        waitUntil("the tickets") { vm.ticketsData.value != null }
        assertEquals(listOf(id), vm.ticketsData.value!!.map { it.id })
        // Stops the tickets observation before the type flow starts on the same view model.
        vm.cancelTicketsJob()

        vm.addTicket()
        waitUntil("the types") { vm.openTypesEvent.value != null }
        val type = KeyValue("trip", "A trip")
        vm.onTicketTypeSelected(type)
        waitUntil("the new ticket") { vm.createTicketEvent.value != null }
        assertEquals(type to -1L, vm.createTicketEvent.value)

        // The link carries the ticket id in its `id` query parameter. The typeId asserted below is
        // the "app" value passed to NewTicketRequest when the ticket was sent.
        vm.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app://support?id=$id")))
        waitUntil("the ticket") { vm.openTicketEvent.value != null }
        assertEquals("app", vm.openTicketEvent.value!!.typeId)
    }
}
