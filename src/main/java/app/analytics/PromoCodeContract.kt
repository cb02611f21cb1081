/*
 * Interface for promo-code events. The share call takes the SharePromoResponseEx it reports on,
 * and the other calls tag events with a screen name.
 */
package app.analytics

import com.priravik.priravik.struct.SharePromoResponseEx

interface PromoCodeContract {
    fun trackPromoOpen()

    fun trackPromoShare(result: SharePromoResponseEx?)

    fun trackPromoScreen(screen: String)

    fun trackPromoLogin()

    fun trackPromoOk(screen: String)

    fun trackPromoError(screen: String)
}
