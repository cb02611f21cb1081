/*
 * Logs meet-point screen events. The two ready-point clicks share one event name and are told
 * apart by a type parameter. Input tracking keeps the previous text to detect the first typed
 * character.
 */
package app.analytics

import analytics.AnalyticsTracker

class MeetPointAnalytics2(private val analytics: AnalyticsTracker)
    : MeetPointContract {

    override fun customMeetPointClicked(screen: String) {
        analytics.logEventWithParams("sReadyMeetPoint", mutableMapOf("type" to "ok", "screen" to screen))
    }

    override fun panelShown(screen: String, method: String) {
        analytics.logEventWithParams("pMeetPointScreenOpen", mutableMapOf("screen" to screen, "method" to method))
    }

    private var lastText: String = ""
    override fun inputChanged(text: String) {
        // Fires only when the text goes from empty to exactly one character. For example, "" to
        // "a" logs, "a" to "ab" does not, and clearing the text then typing again logs again.
        if (lastText.isEmpty() && text.length == 1) {
            analytics.logEventWithParam("cPointMain", "screen", "MeetPointScreen")
        }
        lastText = text
    }

    override fun suggestedMeetPointClicked(screen: String) {
        analytics.logEventWithParams("sReadyMeetPoint", mutableMapOf("type" to "suggested", "screen" to screen))
    }

}
