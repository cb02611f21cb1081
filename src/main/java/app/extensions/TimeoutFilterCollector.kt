/*
 * Throttles a flow for ignoreNextItemTimeout: a value passes only if timeout ms have passed since
 * the last one that passed.
 */
package app.extensions

import kotlinx.coroutines.flow.FlowCollector

class TimeoutFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val timeout: Long
) : FlowCollector<T> {

    /**
     * Starting at 0 lets the first value through. With timeout 500, values at 1000, 1300 and 1600
     * forward only 1000 and 1600.
     */
    private var last: Long = 0L

    override suspend fun emit(value: T) {
        val currentTime = System.currentTimeMillis()

        if (currentTime - last >= timeout) {
            last = currentTime
            downstream.emit(value)
        }
    }
}
