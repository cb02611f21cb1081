package app.interactor

import android.location.Location
import com.priravik.priravik.struct.DriverPosition

/** The drivers near the order's pickup point. */
interface DriverInteractor {
    suspend fun getNearDrivers(orderLocation: Location, tariffIds: IntArray?): List<DriverPosition>
}
