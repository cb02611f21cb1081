/*
 * Holds one price-tracking flag, read by Gson from the JSON key "PriceTrackingEnabled" and false
 * when absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AnalyticsSettings(
    @SerializedName("PriceTrackingEnabled")
    private var priceTrackingEnabled: Boolean = false
) {
    fun getPriceTrackingEnabled() = priceTrackingEnabled
}
