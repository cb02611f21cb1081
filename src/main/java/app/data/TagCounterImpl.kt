/*
 * Keeps per-tag counts in a ConcurrentHashMap shared between threads.
 */
package app.data

import app.extensions.orZero
import java.util.concurrent.ConcurrentHashMap

class TagCounterImpl: TagCounter {

    private val counts = ConcurrentHashMap<String, Int>()

    override fun increment(tag: String) {
        // merge is atomic per key: the first call stores 1 and later calls add 1, so concurrent
        // increments are not lost.
        counts.merge(tag, 1) { current, one -> current + one }
    }

    override fun getCount(tag: String): Int {
        return counts[tag].orZero()
    }
}
