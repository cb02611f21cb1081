/*
 * Places an order step by step through the objects the order screens use. Points are
 * reverse-geocoded by addressSearchRepository and the tariff is chosen by id. An option is priced
 * by AdditionalOptionsViewModel and handed over through memoryCache, and a card comes from
 * PaymentMethodsViewModel. checkOrder and submitOrder then run on the order interactor, and the
 * resulting trip is read back from StandIn.server.backend. The other tests show an order with no
 * destination stopped by checkOrder, a payment method the rider does not own refused by the
 * server, and the near-drivers lookup. All waiting goes through waitFor, which runs the main
 * looper between short delays.
 */
package com.priravik.priravik.feature.order

import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.lifecycle.LiveData
import app.interactor.ErrorCode
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.options.additional.AdditionalOptionsViewModel
import com.priravik.priravik.feature.payments.panel.PaymentMethodsViewModel
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/**
 * An order made the way the order screens make it, through the app's container against the
 * stand-in server: two points found on the map, a tariff, an option and a payment method from
 * their view models, the price, then placed.
 */
@RunWith(RobolectricTestRunner::class)
class OrderFlowTest {

    private val app = StandIn(RuntimeEnvironment.getApplication())
    private val graph = app.graph
    private val order = graph.orderInteractor
    private val backend = StandIn.server.backend
    /**
     * A random suffix keeps this test's codes, account and trips apart from those of other tests
     * in the shared backend.
     */
    private val phone = "7903" + (1_000_000..9_999_999).random()

    /** Runs the main looper (view model coroutines, posted values) until the condition holds. */
    private suspend fun waitFor(what: String, condition: () -> Boolean) {
        // After 10 seconds it throws with the given label instead of returning a stale value.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            // delay suspends the test coroutine between rounds so work on other threads can
            // progress.
            delay(20)
        }
    }

    private suspend fun <T> LiveData<T>.next(what: String, test: (T) -> Boolean = { true }): T {
        // value?.let(test) == true counts both a null value and a failing test as not ready, so
        // the `!!` below cannot throw.
        waitFor(what) { value?.let(test) == true }
        return value!!
    }

    /**
     * Waiting for a null error from the tariffs listener ensures getTariffsByIds in setRoute finds
     * loaded tariffs.
     */
    private suspend fun logInAndLoadTariffs() {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, backend.codes.getValue(phone).code)
        var loaded = false
        graph.tariffsInteractor.setErrorListener { loaded = it == null }
        waitFor("the tariffs") { loaded }
    }

    /** From and to: the addresses the server finds at two map points (reverse geocoding). */
    private suspend fun setRoute(withDestination: Boolean) {
        // getRoutePoint takes latitude, then longitude, and asks the server for the address there;
        // index 0 is from, 1 is to.
        order.setPoint(0, graph.addressSearchRepository.getRoutePoint(59.9341, 30.3352))
        if (withDestination) order.setPoint(1, graph.addressSearchRepository.getRoutePoint(59.9285, 30.3605))
        order.setTariff(graph.tariffsInteractor.getTariffsByIds(listOf(2)), null)
        // The rider accepted the carrier's terms (the panel asks when the check says Code9).
        order.setLegalAccepted(true)
    }

    @Test
    fun `an order of two points, a tariff, an option and a card is priced and placed as a searching trip`() = runBlocking {
        logInAndLoadTariffs()
        setRoute(withDestination = true)
        assertEquals(listOf("7 Castle Lane", "1 Station Square"), order.order.route.map { it?.address })

        // The options screen: the child seat chosen, its price asked, the choice handed back.
        graph.memoryCache.put("ORDER_OBJECT", order.order.clone())
        val options = AdditionalOptionsViewModel(
            graph.api, graph.authRepository, graph.tariffsInteractor, graph.phoneScreenProvider, graph.memoryCache,
            graph.remoteConfigManager, graph.orderSubmitter
        )
        options.applyIntent(Intent().putExtra("canCalculate", true))
        // Of the posted pair, second holds the options; the one with id 11 is given the value "1".
        options.options.next("the options").second.first { it.id == 11 }.updateValue("1")
        // The list is marked loaded before calculate asks for the price.
        options.markLoaded()
        options.calculate()
        val (cost, tariff) = options.calculateResult.next("the price")
        assertEquals("Comfort", tariff?.name)
        assertTrue(cost!!.success && cost.price!!.toLong() > 149)
        // This is the only route by which the option reaches the order here. The cast is unchecked
        // because a List's element type cannot be checked at runtime.
        options.saveOptionsToCache("", null)
        @Suppress("UNCHECKED_CAST")
        order.setOptions(graph.memoryCache.get("OPTIONS") as List<Option>)

        // The payment methods panel: the rider's card.
        val payments = PaymentMethodsViewModel(
            graph.kasproAccountStore, graph.onboardingInteractor, graph.paymentsInteractor, graph.networkManager, graph.memoryCache
        )
        // onStart and setArguments(null) come before paymentMethods is read.
        payments.onStart()
        payments.setArguments(null)
        // Waits for a non-empty list and takes its first Card. The backend later records this
        // card's id, 1, on the trip.
        val card = payments.paymentMethods.next("the payment methods") { it.first.isNotEmpty() }.first.first { it.type == "Card" }
        order.setPaymentMethod(card)

        // The price of the whole order must match the options screen's price text, which shows the
        // option really reached the order.
        val price = graph.calculateInteractor.calculate(null, order.order.calculateParams)!!
        assertEquals(cost.priceText, price.priceText)
        assertTrue(graph.calculateInteractor.getPriceDetails(null, order.order.calculateParams) != null)

        // checkOrder's result is passed on to submitOrder, which returns null when that result
        // stops the order (see the next test).
        val check = order.checkOrder(order.order)
        assertEquals(ErrorCode.Code100, check)
        val placed = order.submitOrder(order.order, check)!!
        assertTrue(placed.success)
        // The trip is read straight from the backend by the returned id, so these checks show what
        // the server stored.
        val trip = backend.trips.getValue(placed.id!!)
        assertEquals(Status.ENTERED, trip.statusCode)
        assertEquals(phone, trip.phone)
        assertEquals(1, trip.paymentMethodId)
        assertEquals(listOf(11), order.order.optionIds)
    }

    @Test
    fun `an order without a destination is stopped before the server`() = runBlocking {
        logInAndLoadTariffs()
        setRoute(withDestination = false)
        val check = order.checkOrder(order.order)
        assertEquals(ErrorCode.Code11, check)
        // With Code11 submitOrder returns null, and tripsOf(phone) staying empty shows no request
        // reached the server.
        assertNull(order.submitOrder(order.order, check))
        assertTrue(backend.tripsOf(phone).isEmpty())
    }

    @Test
    fun `the server refuses an order paid with another rider's method`() = runBlocking {
        logInAndLoadTariffs()
        setRoute(withDestination = true)
        // checkOrder still passes this method, so the refusal and its message come from the
        // server.
        order.setPaymentMethod(PaymentMethod(id = 7, type = "Card", enabled = true))
        val check = order.checkOrder(order.order)
        assertEquals(ErrorCode.Code100, check)
        val refused = order.submitOrder(order.order, check)!!
        assertFalse(refused.success)
        assertEquals("This payment method is not yours", refused.message)
        assertTrue(backend.tripsOf(phone).isEmpty())
    }

    @Test
    fun `the map shows the cars of the chosen tariff near the pin`() = runBlocking {
        val pin = Location("map").apply { latitude = 59.9341; longitude = 30.3352 }
        // Runs without logging in. It asks for tariffs 2 and 3, and every car returned is category
        // 2 and close to the pin.
        val cars = graph.driverInteractor.getNearDrivers(pin, intArrayOf(2, 3))
        assertEquals(3, cars.size)
        assertTrue(cars.all { it.category == 2 && abs(it.latitude - pin.latitude) < 0.01 && abs(it.longitude - pin.longitude) < 0.02 })
    }
}
