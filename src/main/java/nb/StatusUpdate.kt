package nb

import com.priravik.priravik.struct.status.Status

/**
 * One render of the trip screen's status: the new and the previous status, whether the status code
 * changed, and the panel flags the screen applies with it.
 */
data class StatusUpdate(
    val status: Status,
    val previousStatus: Status,
    val isStatusChanged: Boolean,
    val callLabel: String?,
    val isDetailsExpanded: Boolean,
    val isFavorite: Boolean,
    val isSosVisible: Boolean,
    val isSpeedUpVisible: Boolean
)
