/*
 * Adapts a TripActivity into a Boolean callback, forwarding each value to its feedback loader
 * toggle.
 */
package com.priravik.priravik.feature.trip

// Function reference to TripActivity.toggleFeedbackLoader
internal class FeedbackLoaderToggle(private val receiver: TripActivity) : kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        receiver.toggleFeedbackLoader(value)
    }
}
