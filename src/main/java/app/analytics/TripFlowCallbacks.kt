/*
 * Declares the trip flow's hooks for route results, step changes, intents, errors, retry and
 * cancel. onError may receive a null route error and a null throwable. awaitResult is a suspend
 * function, so it can only be called from a coroutine.
 */
package app.analytics

import android.content.Intent
import model.RouteData
import model.TripRouteModel

interface TripFlowCallbacks {

    fun onRouteResult(result: TripRouteModel.RouteResult?, routeData: RouteData)

    fun onBackPressed()

    fun onMessageShown(messageId: Int, message: String?)

    fun onStepChanged(newStep: Int)

    fun onIntent(intent: Intent?)

    fun onError(error: TripRouteModel.RouteResult.RouteError?, e: Throwable?)

    fun onRetry()

    fun onCancel()

    suspend fun awaitResult()

}
