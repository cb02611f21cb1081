/*
 * Base view model that is itself a coroutine scope: coroutines launched on it run in
 * viewModelScope's context plus a handler that sends uncaught exceptions to logException.
 */
package com.priravik.priravik.feature.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

open class CoroutineViewModel : ViewModel(), CoroutineScope {

    private val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionLogger(
            CoroutineExceptionHandler.Key,
            this
        )

    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext + exceptionHandler

    open fun logException(throwable: Throwable) {
        Timber.e(throwable)
        // Any failure from Crashlytics is swallowed so that logging one error cannot raise
        // another.
        runCatching {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }
}
