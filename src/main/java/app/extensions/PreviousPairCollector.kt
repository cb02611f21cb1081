/*
 * Pairs each value with the one before it, for withPrevious.
 */
package app.extensions

import kotlinx.coroutines.flow.FlowCollector

class PreviousPairCollector<T>(
    private val downstream: FlowCollector<Pair<T, T>>,
) : FlowCollector<T> {

    /**
     * Null marks "nothing yet", so a null item is never paired as the previous value.
     */
    private var last: T? = null

    override suspend fun emit(value: T) {
        val currentLast = last

        if (currentLast != null) {
            downstream.emit(currentLast to value)
        }

        last = value
    }
}
