/*
 * Adapts a TripActivity into a Boolean callback, so each value passed in shows or hides its cancel
 * loader.
 */
package com.priravik.priravik.feature.trip

// Function reference to TripActivity.toggleCancelLoader
internal class CancelLoaderFunction(private val receiver: TripActivity) : kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        receiver.toggleCancelLoader(value)
    }
}
