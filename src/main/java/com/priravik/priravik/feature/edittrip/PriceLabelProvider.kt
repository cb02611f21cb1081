/*
 * Builds the price label for a calculation result, which is the bare price when the tariff has no
 * name and otherwise the name and price formatted through a string resource.
 */
package com.priravik.priravik.feature.edittrip

import android.content.Context
import com.priravik.base.R
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.Tariff

internal class PriceLabelProvider(
    private val tariff: Tariff?,
    private val response: CalculateResponse
) : Function1<Context?, CharSequence?> {

    override fun invoke(context: Context?): CharSequence? =
        if (tariff?.name.isNullOrEmpty()) {
            response.price
        } else {
            // A null context yields a null label here.
            context?.getString(R.string.price, tariff?.name, response.price)
        }
}
