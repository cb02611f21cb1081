/*
 * Fetches driver positions near an order location from the server API on the IO dispatcher,
 * filtered by at most one tariff.
 */
package app.interactor

import android.location.Location
import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.DriverPosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DriverInteractorImpl(private val serverApi: ServerApi) : DriverInteractor, CacheHolder() {

    override suspend fun getNearDrivers(orderLocation : Location, tariffIds : IntArray?) : List<DriverPosition> {
        // Only the first id is sent. A null or empty array gives a null tariff.
        val tariffId = tariffIds?.firstOrNull()

        return withContext(Dispatchers.IO) {
            // A null server reply becomes an empty list.
            serverApi.getDriverPositions(orderLocation, tariffId) ?: ArrayList<DriverPosition>()
        }
    }
}
