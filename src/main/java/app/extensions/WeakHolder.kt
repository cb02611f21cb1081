/*
 * Holds an object weakly. Once it is collected, awaitValue throws CancellationException, which
 * coroutines treat as cancellation.
 */
package app.extensions

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

class WeakHolder<T : Any>(obj: T) {

    private val reference = WeakReference(obj)

    suspend fun awaitValue(): T {
        return reference.get() ?: throw CancellationException()
    }
}
