package app.startup

import android.content.Context

interface Initializer {
    /**
     * Reports its outcome through the callbacks rather than a return value.
     */
    suspend fun initialize(context: Context, onSuccess: (Any) -> Unit, onFailure: (Throwable, Any) -> Unit)

    suspend fun checkAvailability(): Boolean

    fun destroy()
}
