/*
 * Resolves cities in two ways: from outside sources, or by search over a country list the caller
 * passes in. The server lookup by place id or coordinates and the read of the signed-in user's
 * city both run on the IO dispatcher. The two list searches walk countries in order and return the
 * first matching city, so a duplicate id resolves to the earliest country.
 */
package app.interactor

import app.data.AuthDataRepository
import com.priravik.priravik.api.PriravikApi as ServerApi
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Country
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CityInteractorImpl(
    private val authDataRepository: AuthDataRepository,
    private val serverApi: ServerApi
) : CacheHolder(), CityInteractor {

    override suspend fun findCityByPlaceOrCoordinates(placeId: Int?,
                                 latitude: Double?,
                                 longitude: Double?) = withContext(Dispatchers.IO) {
        return@withContext serverApi.findCityByPoint(placeId, latitude, longitude)
    }

    override fun getCityById(cityId: Int?, countries: List<Country>?): City? {
        // A null or zero id, or a null list, returns null without scanning, so 0 can never match a
        // city.
        if (cityId != null && cityId != 0 && countries != null) {
            for (country in countries) {
                country.cities.find { it.id == cityId }?.let {
                    return it
                }
            }
        }
        return null
    }

    override suspend fun getCurrentCity(): City? = withContext(Dispatchers.IO) {
        return@withContext authDataRepository.user.city
    }

    override fun getCityByPlaceId(placeId: Int?, countries: List<Country>?): City? {
        // Same rules as getCityById, but it compares placeId. For example, placeId 0 returns null
        // even if some city has placeId 0.
        if (placeId != null && placeId != 0 && countries != null) {
            for (country in countries) {
                country.cities.find { it.placeId == placeId }?.let {
                    return it
                }
            }
        }
        return null
    }
}
