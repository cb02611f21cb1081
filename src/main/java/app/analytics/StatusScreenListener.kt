package app.analytics

import android.content.Context
import com.priravik.priravik.struct.status.Status

interface StatusScreenListener {
    fun showEmpty()
    fun hideEmpty()
    /**
     * statuses may be null as well as empty; both need handling.
     */
    fun showStatuses(statuses: List<Status>?)
    fun refreshStatuses()
    fun clearStatuses()
    fun hideProgress()
    fun openStatusDialog(context: Context)
    fun onStatusAttach(context: Context)
}
