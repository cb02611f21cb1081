package app.analytics

import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.status.Status

/**
 * The trips list: opening a trip, returning or repeating it, and its menu.
 */
interface TripsAnalytics {

    fun trackTripClicked(status: Status?, method: PaymentMethod?, tariff: Tariff?)

    fun trackTripCopied(status: Status?, isReturn: Boolean, method: PaymentMethod?, tariff: Tariff?)

    fun trackTripShown(status: Status?)

    fun trackCopyTrip()
}
