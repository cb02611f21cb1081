/*
 * Logs wish screen events. Only onOtherPhone keeps state, so its event fires at most once per
 * tracker instance.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import analytics.OrderUtils
import com.priravik.priravik.struct.Option

class WishScreenTracker(private val analytics: AnalyticsTracker) : WishScreenListener {

    /**
     * Empty until the first logged other-phone entry, and never reset afterwards.
     */
    private var lastPhone = ""

    override fun onOptionChange(option: Option?) {
        // st is 1 when the option has a non-blank title. A null option sends st "0" and id "null".
        analytics.logEventWithParams(
            "cChangeOption",
            AnalyticsParams.withParams(
                mutableMapOf<String, String?>(),
                "st" to (if (!option?.title.isNullOrBlank()) 1 else 0).toString(),
                "id" to option?.id.toString()
            )
        )
    }

    override fun onOtherPhone(phone: String) {
        // Fires only when the number, with plus signs removed, is one character long, such as "+7"
        // or "7", and nothing has been logged before.
        if (lastPhone.isEmpty() && phone.replace("+", "").length == 1) {
            analytics.logEvent("cOtherPhone")
            lastPhone = phone
        }
    }

    override fun onWish() {
        analytics.logEvent("cWish")
    }

    override fun onSelectContact() {
        analytics.logEvent("bSelectContact")
    }

    override fun onWishClose() {
        analytics.logEvent("sWishClose")
    }

    override fun onWishScreen(screen: String) {
        analytics.logEventWithParams(
            "bWish",
            AnalyticsParams.withParam(
                mutableMapOf<String, String?>(),
                "screen",
                OrderUtils.screenName(screen)
            )
        )
    }
}
