/*
 * Drives OrderServiceViewModel end to end against StandIn's server. Each test logs a fresh phone
 * in and waits for the tariffs. It then sets route points on the graph's order interactor, opens
 * the form and picks tariff 2. Finally it calls createOrder and checks both the view model's
 * LiveData and the trips the backend recorded for that phone. The view model is built from the
 * same graph objects the tests drive, so the points set on graph.orderInteractor are the route the
 * form orders. Results arrive asynchronously, so every wait goes through waitFor.
 */
package com.priravik.priravik.feature.order_service

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.result.ActivityResult
import app.model.OrderCreateResult
import app.model.OrderMessage
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The service order form's view model placing orders through the container against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OrderServiceViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    private val backend = StandIn.server.backend
    /**
     * An 11-digit number with a random seven-digit tail. The backend's per-phone records (login
     * codes, trips) are then most likely empty for this instance, and the empty-trip checks rely
     * on that.
     */
    private val phone = "7904" + (1_000_000..9_999_999).random()
    private val viewModel = OrderServiceViewModel(
        graph.orderInteractor, graph.checkOrderInteractor, graph.authRepository, graph.authDataRepository,
        graph.calculateInteractor, graph.paymentsInteractor
    )

    /**
     * Polls the condition for up to 10 s and fails with an IllegalStateException naming what was
     * awaited. Each round idles the main looper so work posted to it runs, then suspends for 20
     * ms.
     */
    private suspend fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
    }

    /** Logged in, tariffs loaded, the form open on a route (from, and to when [withDestination]) and Comfort chosen. */
    private suspend fun openForm(withDestination: Boolean) {
        // The login path, in order: request an SMS code, put the phone and the returned token on
        // the current user, confirm with the code the backend stored for this phone, then wait for
        // auth to finish.
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, backend.codes.getValue(phone).code)
        app.auth.auth(null, "manual")!!.join()
        var loaded = false
        // The listener gets null when the tariffs load without an error, so only a clean load
        // releases the wait.
        graph.tariffsInteractor.setErrorListener { loaded = it == null }
        waitFor("the tariffs") { loaded }
        val order = graph.orderInteractor
        order.setPoint(0, graph.addressSearchRepository.getRoutePoint(59.9341, 30.3352))
        if (withDestination) order.setPoint(1, graph.addressSearchRepository.getRoutePoint(59.9285, 30.3605))
        viewModel.init(context, CoroutineScope(Dispatchers.Main))
        // Tariff id 2 is the one the form titles Comfort.
        viewModel.selectTariff(graph.tariffsInteractor.getTariffsByIds(listOf(2)).first())
        assertEquals("Comfort", viewModel.title.value)
    }

    @Test
    fun `an order placed from the form becomes a searching trip`() = runBlocking {
        openForm(withDestination = true)
        assertEquals(true, viewModel.authorizedLiveData.value)
        assertTrue(viewModel.paymentMethodLiveData.value != null)
        waitFor("the price") { viewModel.calculation.value?.getHasPrice() == true }
        // First the carrier's terms are asked (the category's name), then the rider's yes places it.
        viewModel.createOrder(context)
        // Without termsAccepted no order is made; the error carries the tariff's name as plain
        // text for the terms prompt.
        assertEquals("Comfort", (viewModel.orderError.value as OrderMessage.PlainTextMessage).text)
        viewModel.createOrder(context, termsAccepted = true)
        // A Success result carries the backend's trip id, under which the trip is stored as
        // ENTERED for the logged-in phone.
        val id = (viewModel.orderCreated.value as OrderCreateResult.Success).orderId!!
        val trip = backend.trips.getValue(id)
        assertEquals(Status.ENTERED, trip.statusCode)
        assertEquals(phone, trip.phone)
    }

    @Test
    fun `without a destination the form asks for one and sends nothing`() = runBlocking {
        openForm(withDestination = false)
        // With only point 0 set, the view model answers with a HeaderMessage and never reaches the
        // server, so orderCreated stays null and the phone has no trips.
        viewModel.createOrder(context)
        assertTrue(viewModel.orderError.value is OrderMessage.HeaderMessage)
        assertNull(viewModel.orderCreated.value)
        assertTrue(backend.tripsOf(phone).isEmpty())
    }

    @Test
    fun `the server's refusal is shown as the order error`() = runBlocking {
        openForm(withDestination = true)
        val foreign = PaymentMethod(id = 7, type = "Card", enabled = true)
        // A method with id 7 comes back from the picker as a RESULT_OK ActivityResult under
        // payment_method. The server refuses it, and the refusal text arrives as a TitleMessage
        // with no trip made.
        viewModel.onPaymentMethodResult(ActivityResult(Activity.RESULT_OK, Intent().putExtra("payment_method", foreign)))
        viewModel.createOrder(context, termsAccepted = true)
        val error = viewModel.orderError.value as OrderMessage.TitleMessage
        assertEquals("This payment method is not yours", error.text(context))
        assertNull(viewModel.orderCreated.value)
        assertTrue(backend.tripsOf(phone).isEmpty())
    }
}
