/*
 * Adapts a lambda to a LiveData Observer. Equality and hash code follow the wrapped function, so
 * two wrappers of the same lambda count as one observer.
 */
package com.priravik.priravik.feature.chat

import androidx.lifecycle.Observer

class ObserverWrapper<T>(
        private val function: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun equals(other: Any?): Boolean =
            other is Observer<*> && other is ObserverWrapper<*>
                    && function == other.function

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
