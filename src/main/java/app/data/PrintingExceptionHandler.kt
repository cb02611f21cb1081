/*
 * Coroutine exception handler that only prints the stack trace of each exception it receives; its
 * context key is whatever key the caller passes.
 */
package app.data

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PrintingExceptionHandler(handlerKey: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(handlerKey),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}
