/*
 * Hands a fixed list of driver positions to the fragment as a new mutable copy.
 */
package com.priravik.priravik.feature.map

import com.priravik.priravik.struct.DriverPosition

private class SetDriverPositionsAction(
    private val fragment: OrderMapFragment,
    private val list: List<DriverPosition>
) : () -> Unit {
    override fun invoke() {
        // Copying keeps the held list unaffected by any changes the fragment makes to the list it
        // receives.
        fragment.setDriverPositions(list.toMutableList())
    }
}
