package app.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Drops items that arrive less than [timeout] ms after the last emitted one.
fun <T> Flow<T>.ignoreNextItemTimeout(timeout: Long): Flow<T> =
    flow {
        // Each collection gets its own collector, so the last-emit time is never shared between
        // collectors.
        this@ignoreNextItemTimeout.collect(TimeoutFilterCollector(this, timeout))
    }

// Emits each item paired with the one before it; the first item is only remembered.
fun <T> Flow<T>.withPrevious(): Flow<Pair<T, T>> =
    flow {
        // Each collection gets its own collector, so one collector's remembered item never reaches
        // another.
        this@withPrevious.collect(PreviousPairCollector(this))
    }
