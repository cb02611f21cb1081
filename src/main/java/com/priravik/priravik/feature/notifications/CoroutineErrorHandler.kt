/*
 * A coroutine exception handler element: uncaught exceptions from coroutines launched with it are
 * only printed as a stack trace.
 */
package com.priravik.priravik.feature.notifications

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()

    }
}
