package com.priravik.priravik.feature.address_search

import android.os.Looper
import com.carto.core.MapPos
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.exceptions.RegionNotAvailableException
import com.priravik.priravik.struct.RoutePointResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Address search through its view model, the app's container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AddressSearchTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)

    /**
     * position is the index of the route point being searched for; points is the route, whose
     * neighbours of that index are filtered out.
     */
    private fun viewModel(position: Int = 0, points: List<RoutePointResponse> = emptyList()) =
        ViewModelFactory(app.graph, AddressSearchArguments.buildArguments(context, position, null, points, emptyList(), null))
            .createViewModel()

    /** Runs the main looper until the view model publishes a result. */
    private fun AddressSearchViewModel.awaitResult(): AddressSearchResult {
        val end = System.currentTimeMillis() + 10_000
        // Only the first non-null result is returned, so each test uses a fresh view model for one
        // search.
        while (addressesResult.value == null) {
            check(System.currentTimeMillis() < end) { "timed out waiting for addresses" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return addressesResult.value!!
    }

    @Test
    fun `text search finds the places whose name or address holds the words`() {
        val vm = viewModel()
        vm.searchAddresses("harbour", true, true, false, 0)
        val result = vm.awaitResult()
        // Both places match "harbour" in name or address; the list keeps the server's order.
        assertEquals(listOf("North Port Terminal", "Harbour Hotel"), result.list.map { it.name })
        assertEquals("harbour", result.text)
        // addressItems wrap the same points, in the same order, as the published result.
        assertEquals(result.list, vm.addressItems.map { it.point })
    }

    @Test
    fun `map search gives the place under the pin`() {
        val vm = viewModel()
        // Carto's MapPos takes x (longitude) first, then y (latitude).
        vm.loadAddressesByPos(MapPos(30.3601, 59.9302), true, null, null, 0, context)
        assertEquals(listOf("Central Station"), vm.awaitResult().list.map { it.name })
        assertTrue(vm.getAddressesState().type is AddressSource.Map)
    }

    @Test
    fun `the route's neighbouring points are not offered again`() {
        val hotel = RoutePointResponse().apply { address = "9 Harbour Road"; cityId = 1 }
        // The point before position 1 carries Harbour Hotel's address, so the hotel is dropped and
        // only the terminal remains.
        val vm = viewModel(1, listOf(hotel, RoutePointResponse()))
        vm.searchAddresses("harbour", true, true, false, 0)
        assertEquals(listOf("North Port Terminal"), vm.awaitResult().list.map { it.name })
    }

    @Test
    fun `a point outside the served area is reported as a blocked region`() {
        val vm = viewModel()
        // The result is empty and errors holds the server's region message.
        vm.loadAddressesByPos(MapPos(10.0, 10.0), true, null, null, 0, context)
        assertTrue(vm.awaitResult().list.isEmpty())
        val error = vm.errors.value as RegionNotAvailableException
        assertEquals("We do not work here yet", error.message)
    }
}
