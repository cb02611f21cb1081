/*
 * Builds an OrderInteractorImpl over database-backed tariffs, payments, trips and favourites, with
 * one stored category holding tariff 5 and, when asked, one option on it. The server answers only
 * placeOrder, returning id 42 and recording the order. The tests walk the checkOrder codes in turn
 * as route points, legal acceptance and options are set. They also check that submitOrder sends an
 * order only when given Code100.
 */
package app.interactor

import app.account.storage.AccountStorage
import app.data.AuthDataRepositoryImpl
import app.data.CalculateRepositoryImpl
import app.data.FavoritesRepositoryImpl
import app.data.ItemStoreImpl
import app.data.OrderRepositoryImpl
import app.data.PaymentsRepositoryImpl
import app.data.TripsRepositoryImpl
import app.data.noServer
import app.model.CalculateParams
import cache.MemoryCache
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.data.NewLocalDataSourceImpl
import com.priravik.priravik.data.room.AppDatabase
import com.priravik.priravik.struct.MakeOrderResponse
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffCategory
import debug.DebugManagerWrapper
import kotlinx.coroutines.runBlocking
import location.LocationCenter
import network.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The order being made: its route, and the checks it passes before it is sent. */
@RunWith(RobolectricTestRunner::class)
class OrderStateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.create(context, null)
    private val local = NewLocalDataSourceImpl(db)
    /**
     * Records every order the server received, so a test can prove that a failed submit sent
     * nothing.
     */
    private val placed = mutableListOf<CalculateParams>()
    private val server = object : PriravikApi by noServer {
        override suspend fun placeOrder(order: CalculateParams) = MakeOrderResponse(true, 42).also { placed.add(order) }
    }

    @After
    fun close() = db.close()

    private fun point(address: String) = RoutePointResponse().apply { this.address = address }

    /**
     * runBlocking is needed because saveItems and getCategories suspend. The category is stored
     * and read before OrderInteractorImpl is built, and the new order is then expected to carry
     * tariff 5.
     */
    private fun orders(required: Option? = null): OrderInteractorImpl = runBlocking {
        val cache = MemoryCache()
        val authData = AuthDataRepositoryImpl(server, AccountStorage(context, DebugManagerWrapper()), db.helloDao())
        // listOfNotNull leaves the options empty when no required option is given.
        val tariff = Tariff().apply { id = 5; name = "Economy"; status = 1; options = listOfNotNull(required) }
        ItemStoreImpl(local).saveItems(listOf(TariffCategory().apply { code = "car"; categoryName = "Car"; tariffs = listOf(tariff) }))
        val tariffs = TariffsInteractorImpl(context, ItemStoreImpl(local), authData, server).also { it.getCategories() }
        val payments = PaymentsInteractorImpl(context, server, cache, authData, PaymentsRepositoryImpl(local, cache))
        val trips = TripsInteractorImpl(server, TripsRepositoryImpl(local, cache), NetworkManager(context))
        OrderInteractorImpl(authData, CalculateRepositoryImpl(), LocationCenter(context), PhoneScreenProviderImpl(), OrderRepositoryImpl(),
            trips, FavoritesRepositoryImpl(local, cache), tariffs, payments, server)
    }

    @Test
    fun theRouteIsCheckedFirstThenTheLegalTermsAndOnlyAPassingOrderIsSent() = runBlocking {
        val orders = orders()
        assertEquals(listOf(5), orders.order.tariffIds)
        // An empty route fails first, with Code10A.
        assertEquals(ErrorCode.Code10A, orders.checkOrder(orders.order))
        // Submitting with a failing code returns null and reaches no server.
        assertNull(orders.submitOrder(orders.order, ErrorCode.Code10A))

        orders.setPoint(0, point("A"))
        // With one point the route check moves on to Code11.
        assertEquals(ErrorCode.Code11, orders.checkOrder(orders.order))
        orders.setPoint(1, point("B"))
        // Index 5 is past the end of a two-point route. After the swap the route is B, A, with no
        // "far", so this set added nothing.
        orders.setPoint(5, point("far"))
        orders.swapPoints(0, 1)
        assertEquals(listOf("B", "A"), orders.getOrderFlow().value.route.map { it.address })

        // With a complete route, the legal terms are checked next (Code9).
        assertEquals(ErrorCode.Code9, orders.checkOrder(orders.order))
        orders.setLegalAccepted(true)
        assertEquals(ErrorCode.Code100, orders.checkOrder(orders.order))
        assertEquals(42L, orders.submitOrder(orders.order, ErrorCode.Code100)?.id)
        // single() shows that only this submit reached the server, and that its tariffIds
        // parameter carried [5].
        assertEquals(listOf(5), placed.single().params?.get("tariffIds"))

        orders.resetState()
        // resetState empties the route of the interactor's current order.
        assertEquals(emptyList<RoutePointResponse>(), orders.order.route)
    }

    @Test
    fun aRequiredOptionIsOfferedOnceThenAskedForUntilChosen() = runBlocking {
        val orders = orders(Option().apply { id = 7; title = "Child seat"; required = true })
        orders.setLegalAccepted(true)
        orders.setPoint(0, point("A"))
        orders.setPoint(1, point("B"))
        // The same order checked twice gives Code6 first and Code7 second, so checkOrder remembers
        // that it has already offered the required option.
        assertEquals(ErrorCode.Code6, orders.checkOrder(orders.order))
        assertEquals(ErrorCode.Code7, orders.checkOrder(orders.order))
        // Option 7 chosen with value "1" passes the check.
        orders.selectOption(Option().apply { id = 7; value = "1" })
        assertEquals(ErrorCode.Code100, orders.checkOrder(orders.order))
    }
}
