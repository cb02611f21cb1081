package com.priravik.priravik

import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.confirm_driver.ConfirmDriverActivity
import com.priravik.priravik.feature.trip.TripActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.driverAsksToConfirm

/**
 * The waiting driver asks the rider to confirm they are coming out: the tracking service opens the confirm
 * screen, and its button tells the driver in the chat (remote config `enableAlreadyLeavingOnConfirmDriverButton=1`).
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmDriverTest {

    // the remote config, read when the app builds its container before each test
    companion object {
        @JvmStatic @BeforeClass fun alreadyLeaving() { System.setProperty("priravik.remoteConfig", "enableAlreadyLeavingOnConfirmDriverButton=1") }
        @JvmStatic @AfterClass fun noConfig() { System.clearProperty("priravik.remoteConfig") }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7907" + (1_000_000..9_999_999).random()

    @Test
    fun `the waiting driver asks, the confirm screen opens over the trip, and the rider's I'm coming out reaches the driver's chat`() {
        val host = AppHost(app)
        val trip = host.orderFromTheForm(phone)
        repeat(2) { StandIn.server.stepTrip(trip.id) }
        runBlocking { StandIn.server.backend.driverAsksToConfirm(trip.id, "I'm at the entrance, are you coming?") }
        host.waitUntil("the confirm screen") { host.current is ConfirmDriverActivity }
        listOf("wait:I'm at the entrance, are you coming?", "tap:bConfirm").forEach(host::step)
        host.waitUntil("the confirm screen closes") { host.current is TripActivity }
        host.step("wait:2000")
        assertTrue("the answered request opens no confirm screen again", host.current is TripActivity)
        assertEquals("I'm coming out", StandIn.server.backend.messages[trip.id]?.single()?.get("text"))
    }
}
