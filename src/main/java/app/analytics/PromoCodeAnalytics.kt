/*
 * Logs promo-code screen, share, login and result events through AnalyticsTracker. The
 * screen-based events carry the calling screen name.
 */
package app.analytics

import analytics.AnalyticsTracker
import com.priravik.priravik.struct.SharePromoResponseEx

class PromoCodeAnalytics(private val analytics: AnalyticsTracker) : PromoCodeContract {

    override fun trackPromoOpen() {
        analytics.logEvent("pPromoCode")
    }

    override fun trackPromoShare(result: SharePromoResponseEx?) {
        // promoId is null when result or its d() is null, and is then passed on as null. Otherwise
        // d() goes through toInt() before becoming a string.
        val promoId = result?.d()?.toInt()?.toString()
        analytics.logEventWithParam("bPromoCodeShare", "promoId", promoId)
    }

    override fun trackPromoLogin() {
        analytics.logEventWithParam("bLogin", "source", "promo")
    }

    override fun trackPromoScreen(screen: String) {
        analytics.logEventWithParam("cPromoCode", "screen", screen)
    }

    override fun trackPromoOk(screen: String) {
        analytics.logEventWithParam("sPromoCodeOk", "screen", screen)
    }

    override fun trackPromoError(screen: String) {
        analytics.logEventWithParam("sPromoCodeError", "screen", screen)
    }

}
