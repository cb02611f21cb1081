package com.priravik.priravik.feature.settings

import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.cpf.CPFViewModel
import com.priravik.priravik.feature.emergency.EmergencyPhonesViewModel
import com.priravik.priravik.feature.legal_info.LegalInfoViewModel
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.notifications.NotificationsViewModel
import com.priravik.priravik.feature.tickettypes.TicketTypesViewModel
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.PushMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings view models: emergency contacts, CPF, notifications, ticket types, legal text. */
@RunWith(RobolectricTestRunner::class)
class SettingsViewModelsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    /**
     * JUnit builds a new instance for every test, so this sign-in runs once per test, before its
     * body.
     */
    private val phone = app.logIn()
    /**
     * A getter, not a stored value, so each read looks up the account as the server holds it at
     * that moment.
     */
    private val account get() = StandIn.server.backend.accounts.getValue(phone)

    @Test
    fun `emergency contacts are added and deleted, an empty one is refused`() {
        val vm = EmergencyPhonesViewModel(app.graph.emergencyPhonesInteractor, app.graph.phoneScreenProvider)
        waitUntil("the screen") { vm.screenLiveData.value != null }

        vm.add("Mom", "+7 900 111-22-33")
        // Both the list size and the action result are awaited, since the two LiveData may update
        // at different times.
        waitUntil("the new contact") { vm.screenLiveData.value!!.phones!!.size == 1 && vm.actionResultLiveData.value != null }
        assertEquals(true to "Contact added", vm.actionResultLiveData.value)

        // An empty name must be refused; the previous result's first was true, so the wait ends
        // only on the new refusal.
        vm.add("", "1")
        waitUntil("the refusal") { vm.actionResultLiveData.value!!.first == false }

        // single() also checks that exactly one contact exists before it is deleted.
        vm.selectPhone(vm.screenLiveData.value!!.phones!!.single())
        vm.confirmDelete()
        waitUntil("the deletion") { vm.screenLiveData.value!!.phones!!.isEmpty() }
        assertTrue(account.emergencyPhones.isEmpty())
    }

    @Test
    fun `a valid CPF is stored with the birth date, a wrong one is refused`() {
        val vm = CPFViewModel(app.graph.profileInteractor)
        vm.init(context)
        waitUntil("the profile") { vm.isCpfFilled.value != null }
        assertFalse(vm.isCpfFilled.value!!)

        // This CPF is expected to be refused with the "Check the CPF" message; the confirmed one
        // below must be accepted.
        vm.confirmCpf("123.456.789-00", "1990-01-01")
        waitUntil("the refusal") { vm.confirmResult.value != null }
        assertEquals(false to "Check the CPF", vm.confirmResult.value)

        vm.confirmCpf("529.982.247-25", "1990-01-01")
        // The earlier refusal has first false, so this wait ends only once a successful result
        // replaces it.
        waitUntil("the check") { vm.confirmResult.value!!.first }
        // The CPF must land both on the server profile and in the interactor's cached profile.
        assertEquals("529.982.247-25", account.profile["cpf"])
        assertEquals("529.982.247-25", app.graph.profileInteractor.getCachedProfile()!!.cpf)
    }

    @Test
    fun `notifications load, are marked read and deleted`() {
        val messages = listOf("n1", "n2").map { PushMessage(mapOf("uuid" to it, "text" to "Hello $it")) }
        // The messages are saved before the ViewModel exists, so its first load must see both;
        // runBlocking is needed because savePushMessage suspends.
        runBlocking { messages.forEach { app.graph.notificationsInteractor.savePushMessage(it, false) } }

        val vm = NotificationsViewModel(app.graph.memoryCache, app.graph.notificationsInteractor, app.graph.pushMessagesInteractor)
        waitUntil("the list") { vm.notifications.value?.size == 2 }

        vm.markNotificationRead(vm.notifications.value!!.first { it.uuid == "n1" })
        // Marking read is reported through the single-notification LiveData, not the list.
        waitUntil("the read mark") { vm.notification.value?.isRead == true }
        vm.deleteNotification(vm.notifications.value!!.first { it.uuid == "n2" })
        waitUntil("the deletion") { vm.notifications.value?.map { it.uuid } == listOf("n1") }
        // Reads the stored message back to prove the read flag was saved, not only shown.
        assertTrue(runBlocking { app.graph.notificationsInteractor.getPushMessage("n1") }!!.isRead)
    }

    @Test
    fun `ticket types and the legal text come from the server`() {
        val types = TicketTypesViewModel(app.graph.ticketsInteractor)
        val legal = LegalInfoViewModel(app.api)
        waitUntil("the types and text") { types.ticketTypes.value != null && legal.legalInfo.value != null }
        assertEquals(4, types.ticketTypes.value!!.size)
        assertTrue(legal.legalInfo.value!!.isNotBlank())
    }
}
