package status

import com.priravik.priravik.struct.status.Status

/** Picks the trips still going on. */
object StatusFilter {
    fun filter(statuses: List<Status>?): List<Status> = statuses?.filter { it.isActive } ?: emptyList()
}
