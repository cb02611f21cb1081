/*
 * Throttled click handler that records a chat click in the activity's analytics, then opens
 * ChatActivity for the status's order id.
 */
package com.priravik.priravik.feature.trip

import android.view.View
import com.priravik.priravik.feature.chat.ChatActivity
import com.priravik.priravik.struct.status.Status
import ui.ThrottledClickListener

class OpenChatClickListener internal constructor(private val status: Status, private val activity: TripActivity) : ThrottledClickListener(1000L) {
    override fun onViewClick(view: View?) {
        val orderId = status.getOrderId()
        // Tracking runs before the chat screen is started.
        activity.tripAnalytics.trackChatClick()
        ChatActivity.start(activity, orderId)
    }
}
