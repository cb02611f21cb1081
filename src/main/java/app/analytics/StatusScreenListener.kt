/*
 * Declares callbacks with no shared state. Five take no arguments, trackOrders receives a nullable
 * list of Status, and the two service hooks receive a Context.
 */
package app.analytics

import android.content.Context
import com.priravik.priravik.struct.status.Status

interface StatusScreenListener {
    fun trackContinueSearch()
    fun trackDriverWaitOk()
    fun trackOrders(statuses: List<Status>?)
    fun trackNoConnectionShown()
    fun trackNoConnectionOk()
    fun trackCancelOrder()
    fun trackServiceDestroyed(context: Context)
    fun trackServiceCreated(context: Context)
}
