/*
 * On a failed coroutine, removes pending actions 2 and 9 from the tracking service and reruns
 * onStatusesLoaded with the presenter's current statuses. The exception itself is dropped.
 */
package com.priravik.priravik.feature.services.tracking

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorHandlerRemovingTwoNine(key: CoroutineExceptionHandler.Key, private val service: TrackingService) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        service.pendingActions.remove(2)
        service.pendingActions.remove(9)
        service.onStatusesLoaded(service.trackingServicePresenter.statuses)
    }

}
