/*
 * Startup step that succeeds only for an Activity: initialize hands it to onSuccess, and any
 * failure goes to onFailure with a null activity.
 */
package app.activity

import android.app.Activity
import android.content.Context
import app.startup.Initializer
import app.util.isActivityAvailable

class ActivityHandler(private val context: Context) : Initializer {

    override suspend fun initialize(
        context: Context,
        onSuccess: ((Activity?) -> Unit),
        onFailure: ((Throwable?, Activity?) -> Unit)
    ) {
        try {
            // The context parameter shadows the constructor field here, while checkAvailability
            // reads the constructor's context. An exception thrown inside onSuccess is also caught
            // and routed to onFailure.
            if (context !is Activity) {
                throw IllegalArgumentException("Context must be Activity")
            }
            // Reports back through onSuccess with the activity
            onSuccess(context)
        } catch (e: Throwable) {
            onFailure(e, null)
        }
    }

    override fun destroy() {

    }
    override suspend fun checkAvailability(): Boolean {
       return context.isActivityAvailable()
    }
}
