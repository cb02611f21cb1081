package com.priravik.priravik.feature.route

import android.os.Bundle
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.other.meetpoint.MeetPointsViewModel
import com.priravik.priravik.feature.waitUntil
import com.priravik.priravik.struct.RoutePointResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The route's view models through the app's container and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RouteViewModelsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val app = StandIn(context)

    private fun point(name: String, address: String) =
        RoutePointResponse().apply { this.name = name; this.address = address; cityId = 1 }

    /** The meet-point dialog's view model for the point, with its hints loaded. */
    private fun meetPoints(point: RoutePointResponse): MeetPointsViewModel {
        app.graph.addressInteractor.clear()
        val vm = MeetPointsViewModel(app.auth, app.graph.profileInteractor, app.graph.addressInteractor, app.graph.phoneScreenProvider)
        vm.init(Bundle().apply { putParcelable("extraPoint", point); putInt("extraIndexPoint", 0) })
        // The cached hints (none yet) come first, then the ones the server gives, kept for the place.
        waitUntil("meet points") { app.graph.addressInteractor.getCachedMeetPoints(null, 1, point.address) != null }
        waitUntil("hints") { vm.hints.value == app.graph.addressInteractor.getCachedMeetPoints(null, 1, point.address) }
        return vm
    }

    @Test
    fun `meet points are loaded for the point and kept for the place`() {
        val vm = meetPoints(point("Central Station", "1 Station Square"))
        assertEquals(listOf("Main entrance", "Taxi rank"), vm.hints.value)
        assertEquals(0, vm.index.value)
    }

    @Test
    fun `a place without meet points gives none`() {
        assertEquals(emptyList<String>(), meetPoints(point("Harbour Hotel", "9 Harbour Road")).hints.value)
    }
}
