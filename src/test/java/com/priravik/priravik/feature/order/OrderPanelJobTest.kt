package com.priravik.priravik.feature.order

import android.os.Looper
import app.interactor.ErrorCode
import app.model.OrderMessage
import app.model.OrderState
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The order panel's job (OrderPanelViewModel stays out of the build with the screens it opens), run
 * through the objects it works on, from the container, against the stand-in server: the order in
 * the order repository, the price, the check's message the panel shows, the placed order followed as
 * a booked trip.
 */
@RunWith(RobolectricTestRunner::class)
class OrderPanelJobTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    private val order = graph.orderInteractor
    private val repository = graph.orderRepository
    private val backend = StandIn.server.backend
    private val phone = "7905" + (1_000_000..9_999_999).random()

    private suspend fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
    }

    /** Logged in, tariffs loaded, the pickup (and the destination when [withDestination]) and Comfort chosen. */
    private suspend fun openPanel(withDestination: Boolean) {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
        var loaded = false
        graph.tariffsInteractor.setErrorListener { loaded = it == null }
        waitFor("the tariffs") { loaded }
        order.setPoint(0, graph.addressSearchRepository.getRoutePoint(59.9341, 30.3352))
        if (withDestination) order.setPoint(1, graph.addressSearchRepository.getRoutePoint(59.9285, 30.3605))
        order.setTariff(graph.tariffsInteractor.getTariffsByIds(listOf(2)), null)
    }

    /** What the panel's createOrder shows for the order as it stands. */
    private suspend fun checkMessage(): OrderMessage? =
        order.checkOrder(repository.orderFlow.value)?.let { graph.checkOrderInteractor.process(it) }

    @Test
    fun `a route of two points is priced, placed and followed as a booked trip`() = runBlocking {
        openPanel(withDestination = true)
        order.setLegalAccepted(true)
        val current = repository.orderFlow.value
        assertTrue(current.isCalculable)

        // The price the order button shows: no warning, the tariff's price line.
        val price = graph.tripPriceCalculator.calculate(null, current.calculateParams)!!
        assertTrue(price.warningText.isNullOrEmpty())
        assertEquals("Comfort: ${price.priceText}", price.priceFor(current.tariffs?.firstOrNull()))

        // Nothing stops the order (the check's "valid" message), so it goes to the server.
        assertTrue(checkMessage() is OrderMessage.IdleMessage)
        val placed = order.submitOrder(current, ErrorCode.Code100)!!
        assertTrue(placed.success)
        val trip = graph.tripsInteractor.getTrip(placed.id!!, true) as Status
        val booked = OrderState.Booked(current.clone().also { it.id = placed.id!! }, trip)
        assertEquals(placed.id, booked.getOrder()?.id)
        assertEquals(placed.id, trip.id)
        assertEquals(Status.ENTERED, trip.statusCode)
        assertEquals(phone, backend.trips.getValue(placed.id!!).phone)

        // The panel starts over with an empty order.
        order.resetState()
        repository.clearOrder()
        assertTrue(repository.orderFlow.value.route.filterNotNull().isEmpty())
    }

    @Test
    fun `without a destination the panel asks for one and sends nothing`() = runBlocking {
        openPanel(withDestination = false)
        order.setLegalAccepted(true)
        val message = checkMessage() as OrderMessage.HeaderMessage
        assertEquals("Choose the destination", message.text(context))
        assertTrue(backend.tripsOf(phone).isEmpty())
    }

    @Test
    fun `the carrier's terms are asked first and, once accepted, the order is valid`() = runBlocking {
        openPanel(withDestination = true)
        val attention = checkMessage() as OrderMessage.PlainTextMessage
        assertFalse(attention.text.isNullOrBlank())
        // confirmAttention accepts the terms and orders again.
        order.setLegalAccepted(true)
        assertTrue(checkMessage() is OrderMessage.IdleMessage)
    }
}
