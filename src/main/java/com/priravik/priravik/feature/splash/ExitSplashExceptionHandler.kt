/*
 * Coroutine exception handler whose only reaction to an uncaught exception is printing its stack
 * trace; the caller supplies the context key.
 */
package com.priravik.priravik.feature.splash

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ExitSplashExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    exception.printStackTrace()
  }
}
