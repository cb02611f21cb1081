/*
 * Interface for go-out tracking that takes its order id from an Intent.
 */
package app.analytics

import android.content.Intent

interface OrderIdTracker {

    fun trackGoOut()

    fun trackGoOutClick()

    fun handleIntent(intent: Intent?)
}
