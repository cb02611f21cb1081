/*
 * Parses trip status JSON with Gson and checks the flags and helper checks that Status derives
 * from statusCode and a few other fields. The states helper returns seven flags in a fixed order,
 * so every expected list in eachCodeHasOneState must follow that order.
 */
package com.priravik.priravik.struct.status

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The trip states the screens and the tracking service branch on, read from statusCode. */
class StatusTest {

    /**
     * A new Gson per call; the JSON holds only the fields a case needs, and Gson sets none of the
     * others.
     */
    private fun trip(json: String): Status = Gson().fromJson(json, Status::class.java)

    private fun states(code: String) = trip("""{"id":7,"statusCode":"$code"}""").let {
        // Each index stands for one getter, so reordering this list means reordering every
        // expected list below.
        listOf(it.isSearching, it.isDriverOnWay, it.isDriverWaiting, it.isInProgress, it.isFinished, it.isCanceled, it.isActive)
    }

    @Test
    fun eachCodeHasOneState() {
        // searching, on way, waiting, riding, finished, canceled, active
        assertEquals(listOf(true, false, false, false, false, false, true), states("ENTERED"))
        // WAIT_CLIENT_A, the code the auction test uses, counts as searching just as ENTERED does.
        assertEquals(listOf(true, false, false, false, false, false, true), states("WAIT_CLIENT_A"))
        assertEquals(listOf(false, true, false, false, false, false, true), states("DRIVER_SET"))
        // DRIVER_SET_PRE gives the same flags as DRIVER_SET.
        assertEquals(listOf(false, true, false, false, false, false, true), states("DRIVER_SET_PRE"))
        assertEquals(listOf(false, false, true, false, false, false, true), states("DRIVER_WAIT"))
        assertEquals(listOf(false, false, false, true, false, false, true), states("DOING"))
        // A closed trip is finished and no longer active.
        assertEquals(listOf(false, false, false, false, true, false, false), states("CLOSED_DONE"))
        // A canceled trip sets both finished and canceled, so a check on isFinished alone matches
        // canceled trips too.
        assertEquals(listOf(false, false, false, false, true, true, false), states("CLOSED_CANCEL"))
    }

    @Test
    fun aTripWithNoCodeIsNotActive() {
        // With no statusCode, no state matches: isActive is false and isInactive() returns true.
        val status = trip("""{"id":7}""")
        assertFalse(status.isActive)
        assertTrue(status.isInactive())
    }

    @Test
    fun extendingTheSearchIsOfferedOnlyWhileSearching() {
        assertTrue(trip("""{"statusCode":"ENTERED","extendWaitTime":60}""").needExtendWaiting())
        // An extendWaitTime of 0 means no offer to extend, even while searching.
        assertFalse(trip("""{"statusCode":"ENTERED","extendWaitTime":0}""").needExtendWaiting())
        // Outside the searching states there is no offer, however much extra time the JSON gives.
        assertFalse(trip("""{"statusCode":"DRIVER_SET","extendWaitTime":60}""").needExtendWaiting())
    }

    @Test
    fun anAuctionHasOffersOnlyWhenSomeCame() {
        assertTrue(trip("""{"statusCode":"WAIT_CLIENT_A"}""").hasAuction())
        // Without an auctionOffers count there is an auction but no offers; a count of 2 turns
        // hasAuctionOffers on.
        assertFalse(trip("""{"statusCode":"WAIT_CLIENT_A"}""").hasAuctionOffers())
        assertTrue(trip("""{"statusCode":"WAIT_CLIENT_A","auctionOffers":2}""").hasAuctionOffers())
    }

    @Test
    fun theDriverIsConfirmedOnlyOnceHeWaits() {
        assertTrue(trip("""{"statusCode":"DRIVER_WAIT","confirmDriver":true}""").needConfirmDriver())
        // confirmDriver on its own is not enough: needConfirmDriver also needs the DRIVER_WAIT
        // state.
        assertFalse(trip("""{"statusCode":"DRIVER_SET","confirmDriver":true}""").needConfirmDriver())
    }
}
