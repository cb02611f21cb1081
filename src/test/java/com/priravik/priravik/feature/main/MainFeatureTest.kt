/*
 * Covers three parts of the main screen against the graph and StandIn. The main presenter is built
 * by MainFeatureFactory with a navigator and a logout that do nothing, and it is attached to a
 * recording View. Its calls are read back as strings from `told`. MenuViewModel is checked for a
 * logged-in rider, and then as a guest after the session is reset. CoroutineLauncher drives the
 * city list: search, a switch to the country list, picking a country and selecting a city, which
 * changes the current user's city.
 */
package com.priravik.priravik.feature.main

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.data.OrderDeeplinkRepositoryImpl
import app.di3.MainFeatureFactory
import app.interactor.ChangeCityInteractorImpl
import app.interactor.LogoutInteractor
import app.interactor.ScreenNavigator
import app.updates.AppsUpdatesManager
import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.cities.CoroutineLauncher
import com.priravik.priravik.feature.cities.TripRepository
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.main.menu.MenuViewModel
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.City
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.MainState

/** The main presenter, the menu tab's view model and the city list, over the container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainFeatureTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph

    /** The main screen as the presenter sees it: what it is told, in order. */
    private class View(override val hostContext: Context) : MainActivityView,
        CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main) {
        /**
         * Each call to the view appends one line, and the tests look for those lines. Only
         * membership is checked, never order.
         */
        val told = mutableListOf<String>()
        override val isAlive = true
        override fun render(state: MainState) { told += "render $state" }
        override fun showTripsBadge(count: Int) { told += "trips $count" }
        /**
         * Only the count is recorded; `visible` is ignored.
         */
        override fun showMenuBadge(visible: Boolean, count: Int) { told += "menu $count" }
        override fun showCity(orderCalculatorVisible: Boolean, selectedCity: City) { told += "city ${selectedCity.id}" }
        override fun onCityDetected(city: City, showCityDialog: Boolean) { told += "detected ${city.id}" }
        override fun selectCity(denyClose: Boolean) { told += "select city $denyClose" }
        override fun openRide(rideId: Long) { told += "ride $rideId" }
        override fun openTrips() { told += "trips" }
        override fun openMenu() { told += "menu" }
        override fun openOrder(after: (() -> Unit)?) { told += "order" }
        override fun pressOrderButton() { told += "order button" }
        override fun onUpdateAvailable(message: String, link: String): Boolean { told += "message $message"; return true }
        override fun relogin() { told += "relogin" }
        override fun close() { told += "close" }
        override fun startTripActivity(extras: Bundle?) { told += "trip screen" }
    }

    /**
     * Cast so the test can call methods on the implementation. Any other returned type fails with
     * ClassCastException.
     */
    private fun presenter() = MainFeatureFactory.createMainFeature(
        context, OrderDeeplinkRepositoryImpl(), graph.authRepository, graph.suggestAddressInteractor, graph.orderInteractor,
        graph.cityInteractor, graph.tripsInteractor,
        object : ScreenNavigator {
            override fun openScreen(screen: String, args: Bundle?) {}
            override fun getScreenData(screen: String): Bundle? = null
            override fun replaceScreen(screen: String, args: Bundle?) {}
            override fun closeScreen(screen: String) {}
        },
        graph.paymentsInteractor, graph.tariffsInteractor, AppsUpdatesManager(graph.remoteConfigManager),
        graph.pushMessagesInteractor, graph.menuInteractor, graph.notificationsInteractor,
        ChangeCityInteractorImpl(graph.cityInteractor, graph.countryInteractor, graph.authRepository),
        object : LogoutInteractor { override suspend fun logout() {} },
        graph.newDesignFlag, graph.remoteConfigManager, graph.debugManagerWrapper, ActionHandlerManager(graph.api)
    ) as MainPresenterImpl

    /**
     * Waits on the LiveData's current value with waitUntil and returns it once `until` holds.
     */
    private fun <T> LiveData<T>.await(what: String, until: (T?) -> Boolean): T? {
        waitUntil(what) { until(value) }
        return value
    }

    @Test
    fun `the main presenter starts a logged-in rider on their city and runs app actions`() {
        app.logIn()
        // The user's current city, read after login, is the city the presenter is expected to
        // show.
        val city = runBlocking { graph.cityInteractor.getCurrentCity() }!!
        val view = View(context)
        val presenter = presenter()
        // Attached before startUpdates and loadData, so the view receives what loadData reports.
        presenter.attach(view, view)
        presenter.startUpdates()
        presenter.loadData(context)
        // Both lines must be present; neither their order nor any other calls are checked.
        waitUntil("the city and the trips badge") { "trips 0" in view.told && "city ${city.id}" in view.told }
        runBlocking { assertFalse(presenter.hasActiveRides()) }

        // handleAppAction returns true for the known action. Its result arrives later through
        // onUpdateAvailable.
        assertTrue(presenter.handleAppAction("refreshBonuses", Uri.parse("app://app?action=refreshBonuses")))
        waitUntil("the action's message") { view.told.any { it.startsWith("message Bonuses refreshed") } }

        // An action the server refuses shows nothing; detecting the city without a known point sends the rider to the list.
        presenter.handleAppAction("nothing", Uri.parse("app://app?action=nothing"))
        presenter.detectCity()
        waitUntil("the city list") { "select city false" in view.told }
        // The refused action must not have produced an "Unknown" message by the time the city list
        // is requested.
        assertFalse(view.told.any { it.startsWith("message Unknown") })
        presenter.release()
    }

    private fun menuViewModel() = MenuViewModel(
        graph.debugManagerWrapper, graph.remoteConfigManager, graph.onboardingInteractor, graph.kasproAccountStore,
        graph.kasproInteractor, graph.authRepository, graph.paymentsInteractor, graph.phoneScreenProvider,
        graph.profileInteractor, graph.menuInteractor, graph.notificationsInteractor, graph.pictureCache, graph.memoryCache
    )

    @Test
    fun `the menu shows the call centre, the rider's name and links, a guest the call centre alone`() {
        val phone = app.logIn()
        // The names are set on the server account before the view model is built, so the menu
        // picks them up.
        StandIn.server.backend.accounts.getValue(phone).let { it.name = "Ann"; it.surname = "Lee" }
        val menu = menuViewModel()
        assertEquals("+70000000000", menu.headerTitleLive.await("the call centre") { it != null })
        // The expected string is the surname, then the name, with a trailing space.
        assertEquals("Lee Ann ", menu.authDataLive.value!!.second)
        // Only the digits are compared, so any formatting of the phone still passes.
        assertTrue(menu.authDataLive.value!!.first.filter { it.isDigit() }.endsWith(phone.takeLast(7)))
        assertEquals(listOf("Offers"), menu.linkItemsLive.value!!.first.map { it.title })
        assertEquals(true, menu.userInfoLive.value)

        // Resets the session to a guest; a new view model is built to read the guest state.
        runBlocking { graph.authRepository.resetSession(true, false) }
        val guest = menuViewModel()
        assertEquals("+70000000000", guest.headerTitleLive.await("the guest's call centre") { it != null })
        assertEquals(false, guest.userInfoLive.value)
        // A guest has no name text, but the same call centre number is shown.
        assertEquals("", guest.authDataLive.value!!.second)
    }

    @Test
    fun `the city list searches the rider's country, switches country and selects a city`() {
        app.logIn()
        // Built on the logged-in user's repository, so the first list is the rider's own country.
        val cities = CoroutineLauncher(graph.authRepository, graph.cityInteractor, graph.countryInteractor)
        cities.start(TripRepository.CITIES)
        // cityItems holds a pair: the list and the search text it was filtered by.
        val all = cities.cityItems().await("the cities") { it != null }!!.first
        assertEquals(listOf("Northport", "Southbay"), all.map { it.title.orEmpty() }.sorted())

        cities.onSearchChanged("south")
        // Waits until the pair's text is "south", so a list filtered by an earlier query is not
        // read. Lowercase "south" finds "Southbay".
        assertEquals(listOf("Southbay"), cities.cityItems().await("the search") { it?.second == "south" }!!.first.map { it.title })
        cities.onSearchChanged("zzzz")
        assertEquals(emptyList<Any>(), cities.cityItems().await("no match") { it?.second == "zzzz" }!!.first)

        cities.openScreen(TripRepository.COUNTRIES)
        assertFalse(cities.isRootScreen())
        // Read without waiting: the countries are still filtered by "zzzz".
        val eastland = cities.getCountries().value!!.first.let { it }
        assertTrue(eastland.isEmpty()) // "zzzz" matches no country either
        cities.onSearchChanged("")
        // Clearing the search shows both countries.
        val country = cities.getCountries().await("the countries") { it?.first?.size == 2 }!!.first.first { it.name == "Eastland" }
        cities.selectCountry(country)
        // Selecting a country returns to the root screen, which then lists that country's cities.
        assertTrue(cities.isRootScreen())
        val east = cities.cityItems().await("Eastland's cities") { list -> list?.first?.map { it.title } == listOf("Eastfield") }!!.first

        cities.selectCity(east.single().source)
        // Selecting the city emits it with id 3 and also changes the current user's city.
        assertEquals(3, cities.citySelected.await("the chosen city") { it != null }!!.id)
        assertEquals(3, graph.authRepository.getCurrentUser().city?.id)
    }
}
