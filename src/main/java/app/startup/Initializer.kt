/*
 * Contract for async startup steps; initialize reports success or failure through callbacks, each
 * given a nullable Activity.
 */
package app.startup

import android.app.Activity
import android.content.Context

interface Initializer {
    suspend fun initialize(context: Context, onSuccess: (Activity?) -> Unit, onFailure: (Throwable?, Activity?) -> Unit)

    suspend fun checkAvailability(): Boolean

    fun destroy()
}
