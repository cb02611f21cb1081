/*
 * Coroutine exception handler that forwards uncaught failures to a view model's logger and ignores
 * cancellation.
 */
package com.priravik.priravik.feature.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineExceptionLogger(key: CoroutineExceptionHandler.Key, private val viewModel: CoroutineViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cancellation is how coroutines normally stop, so only real failures reach logException.
        if (exception !is CancellationException) {
            viewModel.logException(exception)
        }
    }
}
