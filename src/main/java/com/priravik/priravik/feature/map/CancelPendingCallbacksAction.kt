/*
 * Drops every callback and message queued on the fragment's handler, and does nothing when the
 * handler is null.
 */
package com.priravik.priravik.feature.map

private class CancelPendingCallbacksAction(
    private val fragment: OrderMapFragment
) : () -> Unit {
    override fun invoke() {
        fragment.handler?.removeCallbacksAndMessages(null)
    }
}
