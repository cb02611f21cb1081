/*
 * Builds orders from JSON with Gson and checks when isCalculable holds and what toRequest puts
 * into its params map. The order helper fills in the tariff and route fragments, so each case
 * passes only the JSON that matters to it.
 */
package com.priravik.priravik.struct

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** When an order can be priced, and what goes to the server. */
class OrderTest {

    private val gson = Gson()

    /**
     * Wraps the tariff JSON in a one-item tariffs array and inserts the route text as given, so a
     * caller can pass fragments such as [$point,null].
     */
    private fun order(tariff: String, route: String) =
        gson.fromJson("""{"tariffs":[$tariff],"route":$route}""", Order::class.java)

    @Test
    fun anOrderNeedsATariffAndItsPoints() {
        val point = """{"address":"Main st 1","latitude":1.0,"longitude":2.0}"""
        // With no tariffs key at all, even a full two-point route is not calculable.
        assertFalse(gson.fromJson("""{"route":[$point,$point]}""", Order::class.java).isCalculable)
        // A null second point counts as missing, so this order is not calculable.
        assertFalse(order("""{"id":1}""", "[$point,null]").isCalculable)
        assertTrue(order("""{"id":1}""", "[$point,$point]").isCalculable)
        // a tariff without a route needs the pickup only
        assertTrue(order("""{"id":1,"routeType":1}""", "[$point]").isCalculable)
    }

    @Test
    fun theRequestCarriesTheRouteTariffsAndChosenOptionsOnly() {
        val order = order("""{"id":3}""", """[{"address":"A"},{"address":"B"}]""")
        order.options = listOf(
            gson.fromJson("""{"id":1,"value":"1"}""", Option::class.java),
            gson.fromJson("""{"id":2}""", Option::class.java)
        )
        order.comment = "gate 2"
        // params is nullable here, so !! fails the test with an exception if toRequest gives none.
        val params = order.toRequest().params!!
        assertEquals(listOf(3), params["tariffIds"])
        assertEquals(2, (params["route"] as List<*>).size)
        // Option 2 has no value and is dropped, so only id 1 of the two options set reaches the
        // request.
        assertEquals(listOf(1), (params["options"] as List<*>).map { (it as Option).id })
        assertEquals("gate 2", params["comment"])
        // No phone was set, and the key is left out of the map rather than present with null.
        assertFalse(params.containsKey("phone"))
    }
}
