/*
 * Returns the order response's message as text, ignoring the context; a null response gives null.
 */
package com.priravik.priravik.feature.order

import android.content.Context
import com.priravik.priravik.struct.MakeOrderResponse

internal class MakeOrderMessageProvider(private val response: MakeOrderResponse?) : (Context?) -> CharSequence? {
    override fun invoke(context: Context?): CharSequence? = response?.message
}
