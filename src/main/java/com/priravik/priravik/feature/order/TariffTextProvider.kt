/*
 * Builds price text: a tariff with a summary puts summary and price into a string resource,
 * otherwise the plain price text is used.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import com.priravik.base.R
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Tariff

internal class TariffTextProvider(
    private val tariff: Tariff?,
    private val response: CalculateResponse
) : (Context?) -> CharSequence? {
    override fun invoke(context: Context?): CharSequence? {
        return if (tariff != null && !tariff.summary.isNullOrEmpty()) {
            // With a null context this gives null, even though price text exists.
            context?.getString(R.string.price, tariff.summary, response.priceText)
        } else {
            response.priceText
        }
    }
}
