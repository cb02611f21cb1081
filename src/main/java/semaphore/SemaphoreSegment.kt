/*
 * Holds one block of semaphore cells as a Segment of kotlinx.coroutines, linked to the previous
 * block and identified by id. Each cell is an atomic reference.
 */
package semaphore

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlinx.coroutines.internal.Segment
import ye.CoroutineContext

internal class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) : Segment<SemaphoreSegment>(id, prev, pointers) {
    val cells = AtomicReferenceArray<Any?>(SemaphoreSegmentConfig.segmentSize())
    /**
     * The same config call sizes the cells array, so the two agree while that call returns one
     * stable value.
     */
    override val numberOfSlots: Int get() = SemaphoreSegmentConfig.segmentSize()
    // The cancelled waiter's cell gets the marker, then the slot is reported as cleaned
    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        cells[index] = SemaphoreSegmentConfig.takenMarker
        onSlotCleaned()
    }
    override fun toString() = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}
