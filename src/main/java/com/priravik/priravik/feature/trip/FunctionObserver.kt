/*
 * Wraps a one-argument function as a lifecycle Observer, so each value is passed on to that
 * function.
 */
package com.priravik.priravik.feature.trip

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards values to a function and compares by that function
internal class FunctionObserver<T>(private val function: kotlin.jvm.functions.Function1<T, Unit>) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two wrappers around the same function are equal, so code that compares observers with equals
     * treats them as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * The hash is taken from the delegate so that it agrees with equals.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
