/*
 * Contract for checking session state, sending the install referrer with its timestamps and
 * response code, and recording deep-link intents.
 */
package app.interactor

import android.content.Context
import android.content.Intent

interface AnalyticsInteractor {

    fun isSessionActive(): Boolean

    suspend fun saveInstallReferrer(
        context: Context,
        referrer: String,
        responseCode: Int,
        installBeginTimestampSeconds: Long,
        referrerClickTimestampSeconds: Long
    )

    fun saveDeepLink(intent: Intent?, isInitial: Boolean)

}
