/*
 * Contract for handling an optional order deep link, returning a boolean.
 */
package app.interactor

import android.content.Context
import app.model.OrderDeeplink

interface ReferrerHandler {

    suspend fun handleReferrer(context: Context?, value: OrderDeeplink?): Boolean

}
