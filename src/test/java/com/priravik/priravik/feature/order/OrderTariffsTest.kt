/*
 * Covers the order's tariff strip and neighbouring order settings against the StandIn server.
 * These include saving a category through OrderTariffsViewModel, reading a category from a deep
 * link and changing the tariff of an edited trip. Other tests set the order time through
 * setCoupon, edit a favourite and count joint trips with OrderJointTripsViewModel. The rest cover
 * DayWheelAdapter's days and the rental-agreement flow in CreateOrderFlowViewModel and
 * RentCarAgreementViewModel. Every test but the day-wheel one starts from logInAndLoadTariffs,
 * which leaves a two-point route with tariff 1 on the shared order interactor. The view models
 * share the graph's orderRepository, so changes made through the interactor appear in their
 * LiveData once waitFor runs the main looper.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import android.net.Uri
import android.os.Looper
import app.model.OrderTariffsDataset
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.edittrip.EditTripTariffsViewModel
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import agreement.AgreementFlow
import com.priravik.priravik.feature.order.rent_car_agreement.RentCarAgreementViewModel
import com.priravik.tools.remoteconfig.RemoteConfigManager
import java.util.TimeZone
import app.ui.adapters.DayWheelAdapter
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RoutePoint

/**
 * The tariff strip of the order and of the trip edit, the time of an order and a favourite address,
 * through the app's container against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class OrderTariffsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph
    private val order = graph.orderInteractor
    private val backend = StandIn.server.backend
    /**
     * A random suffix keeps this test's account and trips apart in the backend, which is reached
     * through the StandIn class.
     */
    private val phone = "7904" + (1_000_000..9_999_999).random()

    /**
     * Runs the main looper until the condition holds; it throws with the label after 10 seconds.
     */
    private suspend fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            delay(20)
        }
    }

    /**
     * Leaves a logged-in rider, loaded tariffs, reverse-geocoded pickup and destination, and
     * tariff 1 on the order. Each test then changes one piece of this.
     */
    private suspend fun logInAndLoadTariffs() {
        val code = app.auth.requestCode(null, phone, SendCodeType.CodeType.Sms, true, false, null)!!
        val user = app.auth.getCurrentUser().also { it.phone = phone; it.setCode(code.token) }
        app.auth.confirmAuthKey(user, SendCodeType.CodeType.Sms, null, backend.codes.getValue(phone).code)
        var loaded = false
        graph.tariffsInteractor.setErrorListener { loaded = it == null }
        waitFor("the tariffs") { loaded }
        order.setPoint(0, graph.addressSearchRepository.getRoutePoint(59.9341, 30.3352))
        order.setPoint(1, graph.addressSearchRepository.getRoutePoint(59.9285, 30.3605))
        order.setTariff(graph.tariffsInteractor.getTariffsByIds(listOf(1)), null)
    }

    private fun tariffsViewModel() = OrderTariffsViewModel(
        graph.orderRepository, graph.authRepository, order, graph.tariffsInteractor, graph.suggestAddressInteractor, graph.memoryCache
    )

    @Test
    fun `a chosen tariff category is kept on the order and in the settings and the price is recalculated`() = runBlocking {
        logInAndLoadTariffs()
        // Priced before the change, so the comparison below shows that saveTariffs led to a
        // different price.
        val before = graph.calculateInteractor.calculate(null, order.order.calculateParams)!!.priceText
        val viewModel = tariffsViewModel()
        // A null for an unknown code would fail the test here through `!!`.
        val comfort = graph.tariffsInteractor.getCategoryByCode("comfort")!!

        // saveTariffs finishes in the background. loading turning false together with a posted
        // dataset marks the end. observeForever keeps an active observer for the whole wait and
        // records each value.
        viewModel.saveTariffs(context, listOf(comfort.getTariff()!!), null)
        var dataset: OrderTariffsDataset? = null
        viewModel.dataset.observeForever { dataset = it }
        waitFor("the rebuilt strip") { viewModel.loading.value == false && dataset != null }

        // Choosing comfort swaps tariff 1 for 2 on the order. The id is also stored as a string
        // set under "tariffs" in the "priravik" shared preferences.
        assertEquals(listOf(2), order.order.tariffIds)
        assertEquals("comfort", dataset!!.getSelectedCategory()?.code)
        assertEquals(setOf("2"), context.getSharedPreferences("priravik", Context.MODE_PRIVATE).getStringSet("tariffs", null))
        val after = graph.calculateInteractor.calculate(null, order.order.calculateParams)!!.priceText
        assertNotEquals(before, after)
    }

    @Test
    fun `a link with a tariff id picks no category, a category code its category, no dialog without a category`() = runBlocking {
        logInAndLoadTariffs()
        val viewModel = tariffsViewModel()
        // A link carrying only a tariff id yields no category, while a category code is looked up
        // as given.
        assertNull(viewModel.getCategoryFromUri(Uri.parse("priravik://order?id=2")))
        assertEquals("business", viewModel.getCategoryFromUri(Uri.parse("priravik://order?category=business"))?.code)
        // Without a category parameter, the category of the order's tariff.
        assertEquals("economy", viewModel.getCategoryFromUri(Uri.parse("priravik://order"))?.code)
        // The callbacks object only fills the parameter; nothing in the test depends on it being
        // called.
        assertNull(viewModel.createCategoriesDialog(null, false, object : app.tariff.CategoriesDialog.CategoriesCallbacks {
            override fun onTariffSelected(tariffs: List<com.priravik.priravik.struct.Tariff>, selectedCarrier: com.priravik.priravik.struct.Carrier?) = Unit
        }))
    }

    @Test
    fun `a tariff chosen for an edited trip is saved on a copy of it`() = runBlocking {
        logInAndLoadTariffs()
        // carrierId is set so the test can show that a tariff change leaves the carrier as it was.
        val trip = Status().apply { tariffIds = listOf(1); carrierId = -1 }
        graph.editableTripRepository.save(trip)
        val viewModel = EditTripTariffsViewModel(
            graph.editableTripRepository, graph.editableTripInteractor, graph.tripsInteractor, graph.tariffsInteractor, graph.memoryCache
        )
        // setTariffs saves straight into editableTripRepository; the value read right after, with
        // no waiting, already holds tariff 3.
        viewModel.setTariffs(graph.tariffsInteractor.getTariffsByIds(listOf(3)), null)
        val saved = graph.editableTripRepository.get().value as Status
        assertEquals(listOf(3), saved.tariffIds)
        assertEquals(-1, saved.carrierId)
        // The repository keeps its own copy: the trip handed in is not edited.
        assertEquals(listOf(1), trip.tariffIds)
        assertNull(viewModel.getPriravikTariffsPanel(null) {})
    }

    @Test
    fun `a chosen time is set on the order, now clears it`() = runBlocking {
        logInAndLoadTariffs()
        // Seconds and milliseconds are zeroed because the string below keeps only whole seconds.
        // This lets it parse back to exactly the same millis.
        val time = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // setCoupon takes the time formatted as yyyy-MM-dd HH:mm:ss and stores it on order.date as
        // epoch millis. parseDate(null) then returns that same moment as a Date.
        order.setCoupon(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time.time))
        assertEquals(time.timeInMillis, order.order.date)
        assertEquals(time.time, order.parseDate(null))
        // null is the "now" case and leaves the order without a date.
        order.setCoupon(null)
        assertNull(order.order.date)
    }

    @Test
    fun `a favourite address is edited on the server, one without an address is refused`() = runBlocking {
        logInAndLoadTariffs()
        val favorites = graph.favoritesInteractor
        val home = graph.addressSearchRepository.getRoutePoint(59.9341, 30.3352)
        val work = graph.addressSearchRepository.getRoutePoint(59.9285, 30.3605)
        // updateFavorite both creates and edits. A fresh Template with no id is created, and one
        // read back with its id is edited.
        assertTrue(favorites.updateFavorite(Template().apply { name = "Home"; setAddresses(listOf(home)) }.toCalculateParams())!!.success)
        val saved = favorites.getTemplates(true)!!.first { it.name == "Home" }

        // Editing the saved template must replace its address and keep its id, without adding a
        // second Home.
        saved.setAddresses(listOf(work))
        assertTrue(favorites.updateFavorite(saved.toCalculateParams())!!.success)
        val edited = favorites.getTemplates(true)!!.filter { it.name == "Home" }
        assertEquals(1, edited.size)
        assertEquals(saved.id, edited.single().id)
        assertEquals(work.address, edited.single().addresses.single().address)

        // The server refuses an empty address list with success false and a message.
        saved.setAddresses(emptyList())
        val refused = favorites.updateFavorite(saved.toCalculateParams())!!
        assertFalse(refused.success)
        assertEquals("Add an address first", refused.message)
    }

    @Test
    fun `joint trips going the order's way are counted, none within one city, no offer without a destination`() = runBlocking {
        logInAndLoadTariffs()
        val viewModel = OrderJointTripsViewModel(graph.orderRepository, graph.jointTripInteractor)
        // The empty observer keeps jointTrips active for as long as the test polls it.
        viewModel.jointTrips.observeForever {}
        // With both points in one city, the count is 0 and the flag is false.
        waitFor("the count within one city") { viewModel.jointTrips.value == (0 to false) }

        // To the stand-in's other city, tomorrow morning: its two departures.
        order.setPoint(1, RoutePointResponse().also { it.latitude = 45.04; it.longitude = 38.98 })
        // Tomorrow at hour 6; minutes and seconds keep the current values.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 6) }
        order.setCoupon(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(tomorrow.time))
        // Two departures found, with the offer flag set.
        waitFor("the count to another city") { viewModel.jointTrips.value == (2 to true) }
        // extraPoints holds two entries for the two-point route.
        val intent = viewModel.getJointTripIntent(context, 2, true)
        assertEquals(2, intent.getParcelableArrayListExtra<RoutePoint>("extraPoints")!!.size)

        // Removing the destination makes the value null rather than a zero count, so there is no
        // offer at all.
        order.removePoint(1)
        waitFor("no offer") { viewModel.jointTrips.value == null }
    }

    @Test
    fun `the day wheel offers the start day and the days after it, its start handed out as a copy`() {
        // UTC and Locale.US fix the day labels whatever the machine's zone and language.
        val start = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).apply { set(2026, Calendar.MARCH, 30, 10, 15) }
        // Six days after the start plus the start itself gives 7 items. Item 0 reads Today, and
        // item 3, three days on, shows its day of week.
        val days = DayWheelAdapter(context, start, 6, showDayOfWeek = true)
        assertEquals(7, days.getItemsCount())
        assertEquals("Today", days.getItemText(0))
        assertEquals("Thu, 2 Apr", days.getItemText(3))
        // selectedCalendar hands out a copy, so adding days to it leaves the adapter's start
        // unchanged.
        days.selectedCalendar.add(Calendar.DAY_OF_YEAR, 3)
        assertEquals(start.timeInMillis, days.selectedCalendar.timeInMillis)
    }

    @Test
    fun `a tariff with rental terms asks to accept them first, on a panel or with the order button`() = runBlocking {
        logInAndLoadTariffs()
        var onMainLabel: String? = null
        // Only agreementOnMainButtonText can have a value, and it is read from onMainLabel when
        // asked; every other key reads as null.
        val config = object : RemoteConfigManager {
            override fun getString(key: String) = onMainLabel.takeIf { key == "agreementOnMainButtonText" }
            override fun getCachedString(key: String) = getString(key)
            override fun getCachedKeys(prefix: String): List<String>? = null
            override fun resetRemoteConfig() = Unit
            override suspend fun updateRemoteConfig() = Unit
        }
        val flow = CreateOrderFlowViewModel(graph.orderRepository, config)
        // With tariff 1 and no label, the flow is NORMAL.
        waitFor("the plain flow") { flow.createOrderFlow.value == AgreementFlow.NORMAL }
        val agreement = RentCarAgreementViewModel(graph.orderRepository)
        val opened = mutableListOf<String>()
        agreement.agreementUrl.observeForever { opened += it }
        // The order's tariff carries no agreement URL yet, so openAgreement posts nothing.
        agreement.openAgreement()
        assertTrue(opened.isEmpty())

        // Tariff 3 gets a rental agreement URL on the tariff object itself before it is set on the
        // order.
        val rent = graph.tariffsInteractor.getTariffsByIds(listOf(3)).single().apply { rentCarAgreementUrl = "https://terms.example/rent" }
        order.setTariff(listOf(rent), null)
        // With the label still null, the agreement is shown on a separate panel.
        waitFor("the agreement panel") { flow.createOrderFlow.value == AgreementFlow.AGREEMENT_PANEL }
        agreement.openAgreement()
        assertEquals(listOf("https://terms.example/rent"), opened)

        // Once the label has a value, a newly built flow view model puts the agreement on the main
        // order button instead.
        onMainLabel = "order"
        val onMain = CreateOrderFlowViewModel(graph.orderRepository, config)
        waitFor("the agreement on the button") { onMain.createOrderFlow.value == AgreementFlow.AGREEMENT_ON_MAIN }
    }
}
