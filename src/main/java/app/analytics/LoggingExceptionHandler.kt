/*
 * Coroutine exception handler that prints the stack trace of an uncaught exception and does
 * nothing else; onSessionUp's delayed job uses it.
 */
package app.analytics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

	override fun handleException(context: CoroutineContext, exception: Throwable) {
		exception.printStackTrace()
	}

}
