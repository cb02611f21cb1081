/*
 * On a failed coroutine, removes pending action 4 from the tracking service and reruns
 * onStatusesLoaded with the presenter's current statuses. The exception is neither logged nor
 * rethrown.
 */
package com.priravik.priravik.feature.services.tracking

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorHandlerRemovingFour(key: CoroutineExceptionHandler.Key, private val service: TrackingService) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        service.pendingActions.remove(4)
        service.onStatusesLoaded(service.trackingServicePresenter.statuses)
    }

}
