/*
 * Bundles a price title, subtitle, detail rows and a has-price flag, and turns them into a
 * CalculateResponse for transfer.
 */
package app.model

import android.content.Context
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.PriceDetailsItem

data class CalculateDataset(
    private val priceTitle: ((Context?) -> CharSequence)? = null,
    private val priceSubtitle: CharSequence? = null,
    private val priceDetails: List<PriceDetailsItem>? = null,
    private val hasPrice: Boolean? = null
) {
    fun getPriceTitle() = priceTitle
    fun getPriceSubtitle() = priceSubtitle
    fun getPriceDetails() = priceDetails
    fun getHasPrice() = hasPrice
    /**
     * The title lambda is called with a null Context, so its text is produced without one. The
     * hasPrice flag is not carried into the response, and any null field stays null there.
     */
    fun toResponse(): CalculateResponse {
        return CalculateResponse(
            priceTitle = priceTitle?.invoke(null)?.toString(),
            priceSubtitle = priceSubtitle?.toString(),
            priceDetails = priceDetails
        )
    }
}
