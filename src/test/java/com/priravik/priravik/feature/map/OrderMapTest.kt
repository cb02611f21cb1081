/*
 * Checks how OrderMapViewModel turns a map pin into the pickup address and polls for nearby cars
 * around it. The view model is built from the StandIn graph, with a RemoteConfigManagerImpl whose
 * map sets showNearbyDriversOnHomeScreen. Tests log in, wait for the tariffs and call getAddress
 * with a MapView and a MapPos. They then poll the view model's LiveData through waitUntil.
 * Lifecycle events are sent by hand, since no screen owns the view model.
 */
package com.priravik.priravik.feature.map

import android.location.Location
import androidx.lifecycle.Lifecycle
import com.carto.core.MapPos
import com.carto.ui.MapView
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.exceptions.RegionNotAvailableException
import com.priravik.priravik.feature.logIn
import com.priravik.priravik.feature.waitUntil
import com.priravik.tools.remoteconfig.RemoteConfigManagerImpl
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The order map's pin and nearby cars, through OrderMapViewModel and the app's container against
 * the stand-in server, on the stand-in map view.
 */
@RunWith(RobolectricTestRunner::class)
class OrderMapTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)
    private val graph = app.graph

    /**
     * Every dependency except the remote config comes from the graph. The config enables the
     * nearby-cars flag that the first test relies on.
     */
    private fun viewModel() = OrderMapViewModel(
        graph.orderRepository, graph.calculateRepository, graph.authRepository, graph.settingsInteractor,
        graph.orderInteractor, graph.addressSearchRepository, graph.suggestAddressInteractor, graph.changeCityInteractor,
        graph.cityInteractor, graph.driverInteractor, graph.tariffsInteractor,
        RemoteConfigManagerImpl(mapOf("showNearbyDriversOnHomeScreen" to "1"), graph.debugManagerWrapper),
        graph.locationCenter, graph.prefs
    )

    @Test
    fun `the pin gets the nearest address as the pickup and the cars around it are shown`() = runBlocking {
        app.logIn()
        var loaded = false
        // loaded turns true only when the listener is called with a null error, that is, after a
        // successful tariff load.
        graph.tariffsInteractor.setErrorListener { loaded = it == null }
        waitUntil("the tariffs") { loaded }
        val vm = viewModel()
        // MainScope dispatches on Dispatchers.Main, which under Robolectric is the main looper.
        vm.init(context, MainScope())

        // MapPos takes longitude first. This is therefore the same spot as getRoutePoint(59.9341,
        // 30.3352) in the next test. The address found lands both in addressResultLiveData and on
        // route point 0 of the order.
        vm.getAddress(MapView(context), MapPos(30.3352, 59.9341))
        waitUntil("the address") { vm.addressResultLiveData.value != null }
        assertEquals("7 Castle Lane", vm.addressResultLiveData.value!!.address)
        assertEquals("7 Castle Lane", graph.orderInteractor.order.route[0]?.address)

        // The camera follows the pickup, and the cars are polled around it.
        waitUntil("the camera") { vm.cameraStateLiveData.value?.location != null }
        // Sending ON_START is what lets nearDriversLiveData fill. ON_STOP at the end is sent to
        // stop the polling again.
        vm.onLifecycleEvent(Lifecycle.Event.ON_START)
        waitUntil("the cars") { !vm.nearDriversLiveData.value.isNullOrEmpty() }
        val pickup = vm.cameraStateLiveData.value!!.location!!
        val cars = vm.nearDriversLiveData.value!!
        assertEquals(3, cars.size)
        // Each car becomes a Location so distanceTo can give metres from the camera's pickup; all
        // three must be under 1000 m away.
        assertTrue(cars.all { pickup.distanceTo(Location("").apply { latitude = it.latitude; longitude = it.longitude }) < 1000 })
        vm.onLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @Test
    fun `a pin outside the served area reports the region and clears the pickup`() = runBlocking {
        app.logIn()
        val vm = viewModel()
        // A pickup is set first so the test shows the outside pin clears it, rather than merely
        // leaving it unset.
        graph.orderInteractor.setPoint(0, graph.addressSearchRepository.getRoutePoint(59.9341, 30.3352))

        // Longitude 10, latitude 50.
        vm.getAddress(MapView(context), MapPos(10.0, 50.0))
        waitUntil("the error") { vm.errorLiveData.value != null }
        assertTrue(vm.errorLiveData.value is RegionNotAvailableException)
        assertNull(graph.orderInteractor.order.route.getOrNull(0))
    }
}
