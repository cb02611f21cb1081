/*
 * Checks that the trip screen shows the wait-driver offer from remote config while a car is
 * searched for, and that the rider can close it. Before the class runs, a system property holds a
 * two-entry offer list: a status entry and an offer entry. The test places an order through
 * AppHost and runs UI steps in order. It waits until the offer's subtitle is gone and checks the
 * trip is still ENTERED. The property is cleared after the class so later classes in the same JVM
 * do not see it.
 */
package com.priravik.priravik

import com.priravik.priravik.api.StandIn
import com.priravik.priravik.struct.status.Status
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The wait-driver offer (remote config `offerToWaitDriver`) on the trip screen while the car is searched for. */
@RunWith(RobolectricTestRunner::class)
class WaitDriverOfferTest {

    // the remote config, read when the app builds its container before each test
    companion object {
        @JvmStatic @BeforeClass fun offers() {
            // The status entry supplies the title and description the test waits for; the offer
            // entry supplies the subtitle and the button label it taps.
            System.setProperty("priravik.remoteConfig", "offerToWaitDriver=[" +
                "{\"type\":\"status\",\"title\":\"All drivers are busy\",\"description\":\"We keep looking\"}," +
                "{\"type\":\"offer\",\"subtitle\":\"Wait a few minutes more\",\"price\":\"Free\",\"buttonLabel\":\"I will wait\",\"waitTime\":\"0\"}]")
        }
        @JvmStatic @AfterClass fun noConfig() { System.clearProperty("priravik.remoteConfig") }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    /**
     * A fixed prefix plus seven random digits, so each run most likely gets a fresh account on the
     * shared server.
     */
    private val phone = "7908" + (1_000_000..9_999_999).random()

    @Test
    fun `while the car is searched for, the trip shows the offer to wait, and the rider's I will wait closes it`() {
        val host = AppHost(app)
        val trip = host.orderFromTheForm(phone)
        // Steps run in list order, so the tap comes only after all three texts have been waited
        // for.
        listOf("wait:All drivers are busy", "wait:We keep looking", "wait:Wait a few minutes more", "tap:I will wait").forEach(host::step)
        // A failed lookup throws inside runCatching and counts as closed, as does a view that is
        // no longer shown.
        host.waitUntil("the offer closes") { runCatching { !host.find("Wait a few minutes more").isShown }.getOrDefault(true) }
        assertEquals(Status.ENTERED, trip.statusCode)
    }
}
