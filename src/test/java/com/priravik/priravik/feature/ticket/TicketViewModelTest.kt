package com.priravik.priravik.feature.ticket

import android.os.Bundle
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.KeyValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A support ticket: the first message opens it, support answers, rating the answer closes it. */
@RunWith(RobolectricTestRunner::class)
class TicketViewModelTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val phone = app.logIn()

    @Test
    fun `a ticket is created, answered, rated and then closed`() {
        val graph = app.graph
        val vm = TicketViewModel(
            graph.memoryCache, app.auth, graph.ticketMessagesInteractor, graph.ticketsInteractor, graph.tripsInteractor,
            graph.tripContactsInteractor, graph.settingsInteractor, Bundle().apply { putParcelable("ticket_type_extra", KeyValue("trip", "A trip")) }
        )
        waitUntil("the empty ticket") { vm.getLoadingStatus().value == false }
        // The observer keeps the title LiveData active so it still updates once the ticket gets
        // its number; it is never removed.
        assertEquals("A trip", vm.getTicketTitleState().also { it.observeForever {} }.value)

        vm.sendMessage("My driver was late")
        // Two messages are expected: the rider's and support's answer.
        waitUntil("the answer") { vm.getMessages().value?.messages?.size == 2 }
        assertEquals(true to "Message sent", vm.getMessageResult().value)
        assertTrue(vm.getMessages().value!!.canRating)
        val ticket = StandIn.server.backend.accounts.getValue(phone).tickets.single()
        // Once the ticket exists, the title changes from the type's name to the numero sign
        // followed by the server's ticket id.
        assertEquals("\u2116 ${ticket["id"]}", vm.getTicketTitleState().value)

        vm.rateTicket("good")
        waitUntil("the rating") { vm.getRatingResult().value != null }
        assertTrue(vm.getRatingResult().value!!.first)
        // ticket is the server's own map, so this reads the closed flag that rating set.
        assertEquals(true, ticket["isClosed"])

        vm.sendMessage("One more thing")
        waitUntil("the refusal") { vm.getMessageResult().value?.first == false }
        assertEquals("This ticket is closed", vm.getMessageResult().value!!.second)
    }
}
