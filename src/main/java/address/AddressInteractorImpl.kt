package address

import com.priravik.priravik.api.PriravikApi
import java.util.concurrent.ConcurrentHashMap

/**
 * The meet points of a place are the named meet points of the route points the server finds for
 * its address at that place.
 */
class AddressInteractorImpl(private val serverApi: PriravikApi) : AddressInteractor {

    private val meetPoints = ConcurrentHashMap<String, List<String>>()

    private fun key(placeId: Int?, cityId: Int?, address: String?) = "$placeId/$cityId/$address"

    override fun getCachedMeetPoints(placeId: Int?, cityId: Int?, address: String?): List<String>? =
        meetPoints[key(placeId, cityId, address)]

    override suspend fun loadMeetPoints(placeId: Int?, cityId: Int?, address: String?): List<String>? {
        if (address.isNullOrEmpty()) return null
        val points = runCatching { serverApi.searchRoutePoints(0, address, placeId, false, null, null, null) }
            .getOrNull() ?: return getCachedMeetPoints(placeId, cityId, address)
        return points.filter { cityId == null || it.cityId == null || it.cityId == cityId }
            .mapNotNull { it.meetPointName ?: it.meetPoint }.distinct()
            .also { meetPoints[key(placeId, cityId, address)] = it }
    }

    override fun clear() = meetPoints.clear()
}
