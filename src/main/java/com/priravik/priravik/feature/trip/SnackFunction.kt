/*
 * Adapts a TripActivity into a String callback, handing each message to its snack display.
 */
package com.priravik.priravik.feature.trip

// Function reference to TripActivity.showSnack
internal class SnackFunction(private val receiver: TripActivity) : kotlin.jvm.functions.Function1<String, Unit> {
    override fun invoke(value: String) {
        receiver.showSnack(value)
    }
}
