/*
 * Wraps a CaptchaChallenge, passing its whole interface through by delegation, and adds token
 * fetching through a weakly held CaptchaProvider. requestChallenge runs on the main dispatcher and
 * returns null whenever no provider is registered. setListener must be called first, and the
 * caller has to keep the provider alive.
 */
package app.captcha

import app.challenge.CaptchaChallenge
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptchaManager(private val challenge: CaptchaChallenge) : CaptchaChallenge by challenge {
    private var listenerRef: WeakReference<CaptchaProvider>? = null

    // Any failure other than cancellation yields null instead of a token.
    suspend fun requestChallenge(): String? = withContext(Dispatchers.Main) {
        try {
            val listener = listenerRef?.get()
            if (listener == null) return@withContext null

            listener.fetchToken()
        } catch (error: Exception) {
            // Cancellation is rethrown so the calling coroutine still stops instead of quietly
            // receiving null.
            if (error is CancellationException) throw error
            null
        }
    }

    fun setListener(listener: CaptchaProvider?) {
        // Passing null clears the provider, and later requests then return null.
        listenerRef = listener?.let { WeakReference(it) }
    }
}
